/*
 * Checks that CHAPTERFOUR answers only with agreements from agreements.txt whose cnk and niss
 * match and whose period covers the start date, that the request and the response are logged, and
 * that a missing parameter is reported.
 */
package org.veltelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.veltelio.forms.Pont;

public class ChapterFourServletTest {

	private static final File LOGS = new File("/veltelio/mycarenet/logs");

	@Test
	public void chapterFourRepondLesAccordsEnVigueurALaDateDeDebutEtLesJournalise() throws Exception {
		Pont.demarrer();
		Pont.ecrire(System.getProperty("stubs.dir") + "/chapterIV/agreements.txt",
				"85010112345;1234567;2024-01-01;2024-12-31;ACC-EN-VIGUEUR\n"
						+ "85010112345;7654321;2024-01-01;2024-12-31;ACC-AUTRE-CNK\n"
						+ "85010112345;1234567;2023-01-01;2023-12-31;ACC-EXPIRE\n");
		// Log names before the call; files absent from this set were written by the request.
		Set<String> avant = new HashSet<>(Arrays.asList(LOGS.list()));
		// 15 juin 2024 à midi (UTC) : seule la période du premier accord la couvre
		String reponse = Pont.get("/CHAPTERFOUR?cnk=1234567&niss=85010112345&sexe=M&nom=Dupont&prenom=Jean&ref=R1"
				+ "&startdate=1718452800000&executiondate=1718452800000");
		// Of the three agreements, the second differs by cnk and the third by period, so only the
		// first may appear.
		assertTrue(reponse, reponse.contains("<kmehrresponse>"));
		assertTrue(reponse, reponse.contains("ACC-EN-VIGUEUR"));
		assertFalse(reponse, reponse.contains("ACC-AUTRE-CNK"));
		assertFalse(reponse, reponse.contains("ACC-EXPIRE"));
		String demande = null;
		String journal = null;
		for (String nom : LOGS.list()) {
			if (!avant.contains(nom) && nom.endsWith("ask.xml")) {
				demande = new String(Files.readAllBytes(new File(LOGS, nom).toPath()), "UTF-8");
			}
			if (!avant.contains(nom) && nom.endsWith("response.xml")) {
				journal = new String(Files.readAllBytes(new File(LOGS, nom).toPath()), "UTF-8");
			}
		}
		assertTrue(demande, demande.contains("85010112345") && demande.contains("consultationstartdate"));
		// The response log must hold the same text as the HTTP answer, surrounding whitespace
		// aside.
		assertEquals(reponse.trim(), journal.trim());
	}

	@Test
	public void chapterFourSansCnkNissOuSexeLeSignale() throws Exception {
		Pont.demarrer();
		// sexe is absent here, so the combined message is expected.
		assertEquals("missing [cnk] ||& [niss] ||& [sex] parameter(s)",
				Pont.get("/CHAPTERFOUR?cnk=1234567&niss=85010112345").trim());
	}
}
