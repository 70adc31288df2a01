/*
 * Runs ConsentCommandLine.main as from a shell and checks what it prints. The cases are putting,
 * reading and revoking a consent for a given patient or for the patient on the card, refusal
 * without a card or with an expired token, and the usage text. Pont.demarrer is called once and
 * its token is kept in jeton. Each run goes through lancer, which hands the token over in a
 * temporary session file and captures System.out in the shared SORTIE buffer, so runs must not
 * overlap.
 */
package be.gartania.connector.ehealth.varia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.gartania.connector.common.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.veltelio.forms.Pont;

public class ConsentCommandLineTest {

	private static final PrintStream CONSOLE = System.out;
	private static final ByteArrayOutputStream SORTIE = new ByteArrayOutputStream();
	// OUT de ConsentCommandLine garde le System.out de son chargement : toujours le même flux
	private static final PrintStream TEE = new PrintStream(new TeeOutputStream(CONSOLE, SORTIE), true);
	/**
	 * Marks a completed call inside a response.
	 */
	private static final String OK = "<iscomplete>true</iscomplete>";
	private static String jeton;

	@BeforeClass
	public static void demarrer() throws Exception {
		jeton = Pont.demarrer().getToken();
	}

	/**
	 * Writes the token to a temp file named by the session property, points config at the
	 * connector settings, clears SORTIE and redirects System.out to TEE. The finally block undoes
	 * all of this even when main throws. It also reloads the session from jeton, so a run with a
	 * doctored token does not carry over to the next run, and deletes the file. The captured
	 * output is decoded as UTF-8.
	 */
	private static String lancer(String token, String... args) throws Exception {
		File session = File.createTempFile("session", ".xml");
		Pont.ecrire(session.getPath(), token);
		System.setProperty("config", "/velteLio/mycarenet/conf/connector-client.properties");
		System.setProperty("session", session.getPath());
		SORTIE.reset();
		System.setOut(TEE);
		try {
			ConsentCommandLine.main(args);
		} finally {
			System.setOut(CONSOLE);
			System.clearProperty("config");
			System.clearProperty("session");
			Session.load(jeton);
			session.delete();
		}
		return SORTIE.toString("UTF-8");
	}

	/**
	 * Cuts the output from "Response: " onward. If the marker is absent, indexOf gives -1 and
	 * substring throws, so checks that expect no reply search the whole output instead.
	 */
	private static String reponse(String sortie) {
		return sortie.substring(sortie.indexOf("Response: "));
	}

	@Test
	public void parPatientPoseLitEtRevoque() throws Exception {
		assertTrue(reponse(lancer(jeton, "putConsentForPatient", "70010100606", "591000000606")).contains(OK));
		String lu = reponse(lancer(jeton, "retrievePatientConsentForPatient", "70010100606", "591000000606"));
		assertTrue(lu.contains("<value>70010100606</value>"));
		assertTrue(reponse(lancer(jeton, "revokePatientConsentForPatient", "70010100606", "591000000606")).contains(OK));
		assertFalse(lancer(jeton, "retrievePatientConsentForPatient", "70010100606", "591000000606").contains("<consents>"));
	}

	@Test
	public void patientCourantParLaCarte() throws Exception {
		// Current-patient commands read inss and cardno from this card file in the eid folder.
		Pont.ecrire(Session.dir("eid") + "/card.properties", "inss=70010100707\ncardno=591000000707\n");
		assertTrue(reponse(lancer(jeton, "putConsentForCurrentPatient")).contains(OK));
		assertTrue(reponse(lancer(jeton, "retrievePatientConsentForCurrentPatient")).contains("<value>70010100707</value>"));
		assertTrue(reponse(lancer(jeton, "revokePatientConsentForCurrentPatient")).contains(OK));
		assertFalse(reponse(lancer(jeton, "retrievePatientConsentForCurrentPatient")).contains("<consents>"));
	}

	@Test
	public void sansCarteNiSessionValideRienNEstEnregistre() throws Exception {
		new File(Session.dir("eid"), "card.properties").delete();
		assertFalse(lancer(jeton, "putConsentForCurrentPatient").contains("Response: "));
		// Same token with NotOnOrAfter moved into the past, so its session is no longer valid.
		String expire = jeton.replaceAll("NotOnOrAfter=\"[^\"]*\"", "NotOnOrAfter=\"2001-01-01T00:00:00Z\"");
		assertFalse(lancer(expire, "putConsentForPatient", "70010100808", "591000000808").contains("Response: "));
		// Reading back with the valid token shows that the refused put stored nothing.
		assertFalse(lancer(jeton, "retrievePatientConsentForPatient", "70010100808", "591000000808").contains("<consents>"));
	}

	@Test
	public void aideEtErreurs() throws Exception {
		// With no arguments the tool prints its usage and no error. An unknown command or a
		// missing argument prints both the error and the usage.
		String aide = lancer(jeton);
		assertTrue(aide.contains("Usage :") && !aide.contains("ERROR"));
		for (String[] args : new String[][] { { "inconnue" }, { "putConsentForPatient", "70010100909" } }) {
			String sortie = lancer(jeton, args);
			assertTrue(sortie.contains("ERROR : Invalid number of arguments") && sortie.contains("Usage :"));
		}
	}
}
