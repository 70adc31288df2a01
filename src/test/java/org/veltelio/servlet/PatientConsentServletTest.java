/*
 * Tests PATIENTCONSENT set, get and rev for patients given by niss and eid or, when absent, read
 * from card.properties in the eid session directory, including refusal of a duplicate set or
 * revoke, the request and response logs, and operation errors. The program is started once for the
 * class.
 */
package org.veltelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.gartania.connector.common.Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.veltelio.forms.Pont;

public class PatientConsentServletTest {

	private static final String OK = "<iscomplete>true</iscomplete>";

	@BeforeClass
	public static void demarrer() throws Exception {
		Pont.demarrer();
	}

	private static String consent(String requete) throws Exception {
		return Pont.get("/PATIENTCONSENT?" + requete);
	}

	/**
	 * True at the first log file whose name ends with fin and whose UTF-8 text contains texte;
	 * logs are not cleared, so any matching file counts.
	 */
	private static boolean journal(String fin, String texte) throws Exception {
		for (File f : new File("/veltelio/mycarenet/logs").listFiles()) {
			if (f.getName().endsWith(fin) && new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(texte)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chaquePatientVoitSonConsentementJusquALaRevocation() throws Exception {
		String a = "niss=70010100101&eid=591000000101";
		String b = "niss=70010100202&eid=591000000202";
		assertTrue(consent("operation=set&" + a).contains(OK));
		assertTrue(consent("operation=set&" + b).contains(OK));
		String get = consent("operation=get&" + a);
		assertTrue(get.contains("<value>70010100101</value>") && get.contains("RETROSPECTIVE"));
		assertFalse(get.contains("70010100202"));
		// The ']' in the suffix separates the request log from the resp.consent.txt response log.
		assertTrue(journal("]consent.txt", "ope=get; niss=70010100101; eid=591000000101"));
		assertTrue(journal("resp.consent.txt", "<value>70010100101</value>"));
		assertTrue(consent("operation=rev&" + a).contains(OK));
		// After revocation the get for a has no consents element, while b keeps its consent.
		assertFalse(consent("operation=get&" + a).contains("<consents>"));
		assertTrue(consent("operation=get&" + b).contains("<value>70010100202</value>"));
	}

	@Test
	public void sansPatientCEstCeluiDeLaCarte() throws Exception {
		// Without a card file and without niss the set fails with 500; once written, the card's
		// inss and cardno are used.
		new File(Session.dir("eid"), "card.properties").delete();
		assertEquals(500, Pont.statut("/PATIENTCONSENT?operation=set"));
		Pont.ecrire(Session.dir("eid") + "/card.properties",
				"inss=70010100303\ncardno=591000000303\nfirstname=Marie\nfamilyname=Carte\n");
		assertTrue(consent("operation=set").contains(OK));
		String get = consent("operation=get");
		assertTrue(get.contains("<value>70010100303</value>") && get.contains("<value>591000000303</value>"));
		assertTrue(consent("operation=rev").contains(OK));
		assertFalse(consent("operation=get").contains("<consents>"));
	}

	@Test
	public void unConsentementEnVigueurNeSeRepetePasEtRienNeSeRevoqueDeuxFois() throws Exception {
		String p = "niss=70010100404&eid=591000000404";
		assertTrue(consent("operation=set&" + p).contains(OK));
		// A second set while one is in force, and a second rev after revoking, both answer
		// iscomplete false.
		String encore = consent("operation=set&" + p);
		assertTrue(encore.contains("<iscomplete>false</iscomplete>") && encore.contains("already in force"));
		assertTrue(consent("operation=rev&" + p).contains(OK));
		String rev = consent("operation=rev&" + p);
		assertTrue(rev.contains("<iscomplete>false</iscomplete>") && rev.contains("No consent in force"));
	}

	@Test
	public void operationManquanteOuInconnue() throws Exception {
		assertEquals("Missing parameter[s] : [operation: get|set|rev]\r\n", consent("niss=70010100505"));
		// An unknown operation answers a text beginning with Pas encore impl.
		assertTrue(consent("operation=del").startsWith("Pas encore impl"));
	}
}
