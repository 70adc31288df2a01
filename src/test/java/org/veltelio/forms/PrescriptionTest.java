/*
 * Drives the running program's GETPRESCRIPTION endpoint with prescription files dropped into the
 * recipe folder, and its notification dialogs opened by httpsCare. Dialog contents are read and
 * save is invoked through reflection on private NotificationDialog members, and Swing work runs on
 * the event dispatch thread through Pont.surEdt.
 */
package org.veltelio.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PrescriptionTest {

	private static final String RECIPE = System.getProperty("stubs.dir") + "/recipe/";

	@Test
	public void getPrescriptionLitLaPrescriptionEtChangeSonEtat() throws Exception {
		Pont.demarrer();
		// The millisecond timestamp gives a rid, and so a log file name, not used by earlier runs.
		String rid = "BEP" + System.currentTimeMillis();
		String q = "/GETPRESCRIPTION?rid=" + rid + "&operation=";
		Pont.ecrire(RECIPE + rid, "<prescription>Amoxicilline 500 mg</prescription>");
		assertEquals("<prescription>Amoxicilline 500 mg</prescription>\r\n", Pont.get(q + "get"));
		// le journal est écrit après la réponse
		Pont.attendre(() -> new File("/velteLio/mycarenet/logs").list((d, n) -> n.endsWith("--PRES.RID=" + rid + ".xml")).length == 1);
		File[] logs = new File("/velteLio/mycarenet/logs").listFiles((d, n) -> n.endsWith("--PRES.RID=" + rid + ".xml"));
		assertEquals("<prescription>Amoxicilline 500 mg</prescription>\r\n", new String(Files.readAllBytes(logs[0].toPath())));
		// State changes are checked in order: do succeeds once and a repeat gets 500, undo allows
		// do again, and arc after do also fails when repeated.
		assertEquals("done\r\n", Pont.get(q + "do"));
		assertEquals(500, Pont.statut(q + "do"));
		assertEquals("done\r\n", Pont.get(q + "undo"));
		assertEquals("done\r\n", Pont.get(q + "do"));
		assertEquals("done\r\n", Pont.get(q + "arc"));
		assertEquals(500, Pont.statut(q + "arc"));
		assertEquals("no [operation] parameter provided", Pont.get("/GETPRESCRIPTION?rid=" + rid));
		assertEquals("no [rid] parameter provided", Pont.get("/GETPRESCRIPTION?operation=get"));
		assertTrue(Pont.get(q + "lire").startsWith("invalid [operation] parameter : lire (must be"));
	}

	@Test
	public void lesNotificationsSontMontreesALaConnexionEtUneFois() throws Exception {
		MyCareNetFrame frame = Pont.demarrer();
		// The name after notification_ carries the prescriber number and the timestamp that the
		// dialog header shows.
		Pont.ecrire(RECIPE + "notification_10000001_20240315103000.xml",
				"<notification><text>Veuillez délivrer en urgence.</text></notification>");
		Pont.ecrire(RECIPE + "notification_10000002_20240316110000.xml",
				"<notification><text>Posologie modifiée</text><kmehrmessage>1 x/jour</kmehrmessage></notification>");
		// Deleted first so the later content check reads the file saved by this run.
		File sauve = new File("/veltelio/documents/from-10000002_2024-03-16.xml");
		sauve.delete();
		try {
			// invokeLater lets the test thread go on while dialogs are showing; ouvert polls for
			// them.
			SwingUtilities.invokeLater(() -> frame.httpsCare());
			NotificationDialog dialog = ouvert(true);
			assertEquals("Le prescripteur 10000001 a envoyé \r\nle 2024-03-15 10:30:00.0 :\r\nVeuillez délivrer en urgence.",
					texte(dialog));
			assertFalse(champ(dialog, "activeSauverSous").isEnabled());
			Pont.surEdt(dialog::dispose);
			dialog = ouvert(true);
			assertTrue(texte(dialog).endsWith("le 2024-03-16 11:00:00.0 :\r\nPosologie modifiée"));
			Method save = NotificationDialog.class.getDeclaredMethod("save");
			save.setAccessible(true);
			// dialog is reassigned, so the lambda needs this effectively final copy.
			NotificationDialog d = dialog;
			Pont.surEdt(() -> {
				try {
					save.invoke(d);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Pont.surEdt(dialog::dispose);
			assertTrue(new String(Files.readAllBytes(sauve.toPath()), "UTF-8").contains("<kmehrmessage>1 x/jour</kmehrmessage>"));
			SwingUtilities.invokeLater(() -> frame.httpsCare());
			// An empty task queued behind httpsCare makes sure it has run before checking that no
			// dialog opens a second time.
			Pont.surEdt(() -> {
			});
			assertNull(ouvert(false));
		} finally {
			// Leftover dialogs are closed even when an assertion fails, so later tests see no
			// stray windows.
			for (Window w : Window.getWindows()) {
				if (w instanceof NotificationDialog) {
					Pont.surEdt(w::dispose);
				}
			}
			// DemarrageTest attend un seul token en base
			PreparedStatement statement = frame.hsqldb.prepareStatement("delete from TOKEN where TOKEN <> ?");
			statement.setString(1, frame.getToken());
			statement.execute();
		}
	}

	/**
	 * With attendre false the first scan ends the wait and null means no dialog is showing; when
	 * several show, the last one listed wins.
	 */
	private static NotificationDialog ouvert(boolean attendre) throws Exception {
		NotificationDialog[] trouve = new NotificationDialog[1];
		Pont.attendre(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof NotificationDialog && w.isShowing()) {
					trouve[0] = (NotificationDialog) w;
				}
			}
			return trouve[0] != null || !attendre;
		});
		return trouve[0];
	}

	private static String texte(NotificationDialog dialog) throws Exception {
		return ((JTextArea) champ(dialog, "label")).getText();
	}

	private static Component champ(NotificationDialog dialog, String nom) throws Exception {
		Field field = NotificationDialog.class.getDeclaredField(nom);
		field.setAccessible(true);
		return (Component) field.get(dialog);
	}
}
