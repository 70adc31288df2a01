/*
 * Checks GETINSURABILITY against a members file rewritten before each test, which covers NISS from
 * its start date onward: lookup by niss or by oa and matricule, the date, reference and user
 * reference fields, parameter errors, an unknown member, and the log of each answer.
 */
package org.veltelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.veltelio.forms.Pont;

public class GetInsurabilityServletTest {

	private static final String NISS = "85073003328";

	@Before
	public void membres() throws Exception {
		Pont.demarrer();
		Pont.ecrire(System.getProperty("stubs.dir") + "/mycarenet/members.txt",
				"# NISS;OA;matricule;debut;fin;CT1;CT2\n" + NISS + ";100;1234567;2024-01-01;2099-12-31;110;110\n");
	}

	@Test
	public void assureParNissALaDateDonneeEtJournalise() throws Exception {
		// Earlier logs for this NISS are removed so the wait below counts only this call's file;
		// listFiles returns null when the directory is missing.
		File[] logs = new File("/velteLio/mycarenet/logs").listFiles((d, n) -> n.endsWith("--NISS=" + NISS + ".xml"));
		for (int i = 0; logs != null && i < logs.length; i++) {
			logs[i].delete();
		}
		String reponse = Pont.get("/GETINSURABILITY?niss=" + NISS + "&date=2024-06-15");
		assertTrue(reponse, reponse.contains("<date>2024-06-15T00:00:00"));
		assertTrue(reponse, reponse.contains("<insured>true</insured>"));
		assertTrue(reponse, reponse.contains("<insurer>100</insurer>"));
		assertTrue(reponse, reponse.contains("<pharmacyNihii>12345625</pharmacyNihii>"));
		assertTrue(reponse, reponse.contains("<reference>10</reference>"));
		// le journal est écrit après la réponse
		Pont.attendre(() -> new File("/velteLio/mycarenet/logs").list((d, n) -> n.endsWith("--NISS=" + NISS + ".xml")).length == 1);
		logs = new File("/velteLio/mycarenet/logs").listFiles((d, n) -> n.endsWith("--NISS=" + NISS + ".xml"));
		// Decoded as ISO-8859-1 like Pont.get, so the log must match the answer byte for byte.
		assertEquals(reponse, new String(Files.readAllBytes(logs[0].toPath()), "ISO-8859-1"));
	}

	@Test
	public void parametresDateReferencesEtErreurs() throws Exception {
		// A date before the coverage start gives insured false; reference stays 10 whatever the
		// reference parameter says, and userreference is echoed.
		String reponse = Pont.get("/GETINSURABILITY?oa=100&matricule=1234567&date=2023-12-31%2023:59:59"
				+ "&reference=abc&userreference=42");
		assertTrue(reponse, reponse.contains("<niss>" + NISS + "</niss>"));
		assertTrue(reponse, reponse.contains("<insured>false</insured>"));
		assertTrue(reponse, reponse.contains("<reference>10</reference>"));
		assertTrue(reponse, reponse.contains("<userReference>42</userReference>"));
		reponse = Pont.get("/GETINSURABILITY?niss=" + NISS);
		// Without date the request uses the current day.
		assertTrue(reponse, reponse.contains("<date>" + LocalDate.now() + "T"));
		assertTrue(reponse, reponse.contains("<insured>true</insured>"));
		assertEquals("no [niss]|[oa&matricule] parameter(s) provided", Pont.get("/GETINSURABILITY?oa=100"));
		assertEquals(500, Pont.statut("/GETINSURABILITY?niss=00000000000"));
	}
}
