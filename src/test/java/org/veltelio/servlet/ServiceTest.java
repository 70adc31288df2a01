/*
 * Checks the program's service endpoints: PING on loopback and LAN address, STATUS with the
 * token's usable window, BREAK saving the token and exiting, status requests without a token, and
 * files served from the root directory.
 */
package org.veltelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.veltelio.forms.Pont;
import org.veltelio.forms.RebootFile;
import org.veltelio.tools.Assertion;

public class ServiceTest {

	@Test
	public void pingRepondSurLesDeuxAdresses() throws Exception {
		Pont.demarrer();
		// The host's LAN address; the same PONG must come back there as on loopback.
		String lan = InetAddress.getLocalHost().getHostAddress();
		assertEquals("PONG iCareNet " + IServer.Version + "\r\n", Pont.get("/PING"));
		assertEquals(Pont.get("/PING"), Pont.get(lan, "/PING"));
	}

	@Test
	public void statusDonneLaFourchetteDuToken() throws Exception {
		MyCareNetFrame frame = Pont.demarrer();
		String status = Pont.get("/STATUS");
		assertTrue(status.contains("<hsqldb present=\"true\"/>"));
		assertTrue(status.contains("<notbefore>"
				+ new Assertion(frame.getToken()).getFourchetteConditionsUtilisable()[0] + "</notbefore>"));
	}

	@Test
	public void breakConserveLeTokenPuisArrete() throws Exception {
		MyCareNetFrame frame = Pont.demarrer();
		// Cleared so the wait below sees this test's exit; the SecurityManager from Pont refuses
		// it, leaving the program running for later tests.
		Pont.sortie = null;
		try {
			assertEquals("break\r\n", Pont.get("/BREAK"));
			Pont.attendre(() -> Pont.sortie != null);
			assertEquals(0, Pont.sortie.intValue());
			assertTrue(new File("/veltelio/mycarenet/mcnboot.inf").exists());
			assertEquals(frame.getToken(), new RebootFile().load());
		} finally {
			new File("/veltelio/mycarenet/mcnboot.xml").delete();
			new File("/veltelio/mycarenet/mcnboot.inf").delete();
		}
	}

	@Test
	public void sansTokenGetStatusEtGetStatusMessagesRepondentUneErreur() throws Exception {
		MyCareNetFrame frame = Pont.demarrer();
		String token = frame.getToken();
		frame.unregister();
		try {
			assertEquals(500, Pont.statut("/GETSTATUSMESSAGES?sguid=s&dguid=d"));
			assertEquals(500, Pont.statut("/GETSTATUS?sguid=s&dguid=d"));
		} finally {
			// Other tests share this frame, so the token comes back even when an assertion fails.
			Pont.reprendre(frame, token);
		}
	}

	@Test
	public void getStatusEtLesFichiersDeRootSontServis() throws Exception {
		Pont.demarrer();
		Pont.get("/GETSTATUS?sguid=s&dguid=d");
		File page = new File("/veltelio/mycarenet/root/essai.txt");
		// Written into the root directory, which must already exist; the file is then served at
		// /essai.txt.
		Files.write(page.toPath(), "racine".getBytes());
		try {
			assertEquals("racine", Pont.get("/essai.txt"));
		} finally {
			page.delete();
		}
	}
}
