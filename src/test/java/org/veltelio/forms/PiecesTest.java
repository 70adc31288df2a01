/*
 * Checks two public classes directly. ZipLogFile must write appended content into a new dated zip
 * in the log folder. Manifest.main must print a manifest whose class path lists the jars it finds.
 */
package org.veltelio.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

/** Les pièces publiques qu'aucune fenêtre n'utilise. */
public class PiecesTest {

	@Test
	public void zipLogFileEcritSesEntreesDansUnZipDate() throws Exception {
		File logs = new File("/veltelio/mycarenet/logs");
		// Zips already present are remembered, so only the zip this test creates is checked and
		// deleted.
		List<String> avant = Arrays.asList(logs.list());
		ZipLogFile zip = new ZipLogFile((short) 0);
		zip.append("<a/>", "MCN", "xml");
		zip.dispose();
		// There must be exactly one new zip, named LOG_ followed by the date and a number in
		// parentheses.
		File[] nouveaux = logs.listFiles(f -> f.getName().endsWith(".zip") && !avant.contains(f.getName()));
		assertEquals(1, nouveaux.length);
		assertTrue(nouveaux[0].getName().matches("LOG_\\d{4}-\\d\\d-\\d\\d-\\(\\d+\\)\\.zip"));
		try (ZipFile z = new ZipFile(nouveaux[0])) {
			ZipEntry entree = z.entries().nextElement();
			// Each append goes under a folder named by its second argument, with the third
			// argument as the file extension.
			assertTrue(entree.getName().matches("MCN/.+\\.xml"));
			assertEquals("<a/>", new String(z.getInputStream(entree).readAllBytes()));
		}
		nouveaux[0].delete();
	}

	@Test
	public void manifestImprimeLeCheminDesJarsDuDossier() throws Exception {
		File jar = new File("/veltelio/library/mycarenet/09122011/a.jar");
		// An empty jar in the library folder must appear in the printed class path.
		Pont.ecrire(jar.getPath(), "");
		String manifeste;
		try {
			// Manifest lines are wrapped with a newline and a leading space, so removing each such
			// pair rejoins the Class-Path value.
			manifeste = Pont.sortieStandard(() -> {
				Manifest.main(new String[0]);
				return null;
			}).replace("\n ", "");
		} finally {
			jar.delete();
		}
		// The folder's jar comes first, before the database jar. The servlet jar ends the path and
		// Main-Class follows it.
		assertTrue(manifeste.contains("Manifest-Version: 1.0\nClass-Path: /veltelio/library/mycarenet/09122011/a.jar "
				+ "/velteLio/library/hsqldb/1.7.3.3/hsqldb.jar"));
		assertTrue(manifeste.contains("/javax.servlet.jar\nMain-Class: org.veltelio.forms.MyCareNetFrame"));
	}
}
