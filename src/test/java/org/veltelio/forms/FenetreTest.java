/*
 * Drives the window's tabs as a user would and checks the resulting token, database rows, files
 * and HTTP replies. All tests share one running frame through Pont.demarrer and
 * MyCareNetAbstract.INSTANCE. They reach the database through its hsqldb field and private widgets
 * through reflection (champ), and Pont.sortie records the exit status the application asks for. A
 * test that closes the frame relaunches it with relancer, and one that moves files or adds rows
 * restores them in finally, so later tests start from a running, unchanged setup. Actions that may
 * open dialogs go through agir, which answers those dialogs from a polling loop.
 */
package org.veltelio.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.veltelio.tools.FileName;

import be.gartania.connector.common.CommonIntegrationModuleImpl;

/** Les onglets de la fenêtre, menés comme l'utilisateur les mène. */
public class FenetreTest {

	/**
	 * Saves the token through /BREAK, then restarts. It expects the same token back with a valid
	 * session, the reboot file consumed, and only the log older than a week purged.
	 */
	@Test
	public void demarrageReprendLeTokenDuRedemarrageEtPurgeLesVieuxLogs() throws Exception {
		String token = Pont.demarrer().getToken();
		// Named in the FileName.getRad pattern, with a year-2000 stamp that sorts as text before
		// the radical of a week ago.
		File vieux = new File("/velteLio/mycarenet/log/2000-01-01_00h00m00s000.log");
		File recent = new File("/velteLio/mycarenet/log/" + FileName.getRad() + ".log");
		Pont.ecrire(vieux.getPath(), "");
		Pont.ecrire(recent.getPath(), "");
		assertTrue(Pont.get("/BREAK").contains("break"));
		// The restart must not print the token's identifier on standard output.
		assertFalse(Pont.sortieStandard(() -> relancer(fermer())).contains(Pont.identifiant(token)));
		MyCareNetFrame g = Pont.demarrer();
		assertEquals(token, g.getToken());
		assertTrue(g.getCommonIntegrationModule().hasValidSession());
		assertFalse(new File("/veltelio/mycarenet/mcnboot.xml").exists());
		assertFalse(vieux.exists());
		assertTrue(recent.delete());
	}

	@Test
	public void sansDossierDesP12LaFenetreDemarreQuandMeme() throws Exception {
		// Moving the P12 folder away must not stop the frame from opening its database and
		// answering ping. The finally block puts the folder back.
		File p12 = new File(Pont.P12), garde = new File("/veltelio/mycarenet/conf/p12.garde");
		MyCareNetFrame f = fermer();
		assertTrue(p12.renameTo(garde));
		try {
			f = relancer(f);
			assertTrue(f.isHsql() && Pont.get("/PING").contains(IServer.Version));
		} finally {
			garde.renameTo(p12);
		}
	}

	@Test
	public void fermerLaFenetreFermeLaBaseEtLeServiceEtSort() throws Exception {
		// Closing records exit status 0, drops the server and closes the database, so a later ping
		// fails with an IOException.
		MyCareNetFrame f = fermer();
		assertEquals(Integer.valueOf(0), Pont.sortie);
		assertNull(f.server);
		assertFalse(f.isHsql());
		try {
			Pont.get("/PING");
			fail();
		} catch (IOException e) {
		}
		// Relaunched so that the following tests find a running frame.
		relancer(f);
	}

	@Test
	public void eidDonneUnTokenEnregistreEtLeJournal() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		String avant = f.getToken();
		// A click on the eID button replaces the token without printing its identifier, and the
		// new token is stored exactly once.
		assertFalse(Pont.sortieStandard(() -> agir(() -> eid(f), null)).contains(Pont.identifiant(f.getToken())));
		assertNotEquals(avant, f.getToken());
		assertEquals("1", sql(f, "select count(*) from TOKEN where TOKEN = ?", f.getToken()));
		assertTrue(icone(f).endsWith("/keygreen.png"));
		assertTrue(((JTextField) champ(f, "txtCertificatSysteme")).getText().contains("Valide jusque"));
		assertTrue(((JTextField) champ(f, "txtCertificatPharmacien")).getText().contains("Sans objet"));
		JTable table = champ(f, "list");
		// The journal shows its newest row first.
		assertTrue(table.getValueAt(0, 0).toString().contains("GET TOKEN"));
		// A 250-character message is split into numbered rows, with [0] on top and [2] two rows
		// below it.
		f.log("long ".repeat(50));
		assertTrue(table.getValueAt(0, 0).toString().contains(": [0] long"));
		assertTrue(table.getValueAt(2, 0).toString().contains(": [2] long"));
		for (int i = 0; i < 70; i++) {
			f.log("ligne " + i);
		}
		assertEquals(64, table.getRowCount());
		assertTrue(table.getValueAt(0, 0).toString().endsWith("ligne 69"));
	}

	@Test
	public void identificationParCertificatEtErreurSurLOngletStackTrace() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		JTextField mdp = champ(f, "textPassword");
		// Starts with no token and no stored stack trace.
		f.unregister();
		f.setStackTraceMcn(null);
		agir(() -> {
			f.load(Pont.NISS);
			mdp.setText("faux");
			// Enter in the password field signs with the loaded certificate. With a wrong
			// password, agir closes the error dialog and the stack trace tab fills.
			touche(mdp, KeyEvent.VK_ENTER);
			bouton(f, "Afficher le stackTrace").doClick();
		}, null);
		assertNull(f.getToken());
		assertTrue(((JTextArea) champ(f, "textStackTrace")).getText().startsWith("java.io.IOException"));
		// The file chooser opened by the save button is answered with this temp file.
		File trace = File.createTempFile("trace", ".txt");
		agir(() -> bouton(f, "Enregistrer le stackTrace").doClick(), trace);
		assertTrue(Files.readString(trace.toPath()).startsWith("java.io.IOException"));
		String journal = Pont.sortieStandard(() -> agir(() -> {
			mdp.setText(Pont.PASS);
			// With the right password, the Identification button gives a token flagged _labile
			// that is not printed, the keycert icon, and the first tab selected.
			bouton(f, "Identification").doClick();
		}, null));
		assertTrue(f.getToken() != null && f._labile && !journal.contains(Pont.identifiant(f.getToken())));
		assertTrue(icone(f).endsWith("/keycert.png"));
		assertEquals(0, ((JTabbedPane) champ(f, "tabbedPane")).getSelectedIndex());
		// REG_NISS stores the end date of the certificate for that NISS.
		X509Certificate c = f.loadCertificat(new File(Pont.P12 + Pont.PRESTATAIRE), Pont.PASS);
		assertEquals(new Timestamp(c.getNotAfter().getTime()),
				Timestamp.valueOf(sql(f, "select NOT_AFTER from REG_NISS where NISS = ?", Pont.NISS)));
	}

	@Test
	public void certificatsPerimesOuAnciensEtRappelDesPerimes() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		String dn = "CN=Vieux, OU=Pharma, O=Exemple, L=Liege, ST=Liege, C=BE";
		try {
			// Two keystores share one DN. The first began two years ago and was valid for 30 days,
			// so it has expired. The second is valid for 10 days.
			Pont.keystore("SSIN=22222222222_A.p12", dn, "-startdate", "-2y", "-validity", "30");
			Pont.keystore("SSIN=33333333333_A.p12", dn, "-validity", "10");
			assertTrue(identifier(f, "22222222222").contains("Certificat périmé"));
			assertTrue(identifier(f, "33333333333").contains("Certificat ancien"));
			// The next eID token brings a reminder naming the expired certificate. That
			// certificate is then marked VISIBLE F, so a second eID run shows no reminder.
			assertTrue(agir(() -> eid(f), null).toString().contains("22222222222 : Certificat périmé"));
			assertEquals("F", sql(f, "select VISIBLE from REG_NISS where NISS = ?", "22222222222"));
			assertFalse(agir(() -> eid(f), null).toString().contains("Certificat périmé"));
		} finally {
			// Removes both keystores and every REG_NISS row except the main one.
			new File(Pont.P12 + "SSIN=22222222222_A.p12").delete();
			new File(Pont.P12 + "SSIN=33333333333_A.p12").delete();
			sql(f, "delete from REG_NISS where NISS <> ?", Pont.NISS);
		}
	}

	@Test
	public void pharmacieRafraichitCalculeLaCleEtEnregistre() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		JTextField mdp = champ(f, "txtMdp"), apb = champ(f, "textApb"), modulo = champ(f, "textModulo");
		JTextField systeme = champ(f, "txtNihiiPharmacy");
		Component conf = champ(f, "tabbedFileConf");
		// An empty password keeps the configuration tab hidden, and the expected password shows
		// it.
		Pont.surEdt(() -> {
			mdp.setText("");
			touche(mdp, 0);
		});
		assertFalse(conf.isVisible());
		Pont.surEdt(() -> {
			mdp.setText("PASSWORD_PLACEHOLDER");
			touche(mdp, 0);
		});
		assertTrue(conf.isVisible());
		File params = new File(MyCareNetAbstract.paramsFile), garde = new File(params + ".garde");
		// With the parameters file moved away, Rafraîchir still fills in the system number.
		assertTrue(params.renameTo(garde));
		try {
			Pont.surEdt(() -> bouton(f, "Rafraîchir").doClick());
			assertEquals(Pont.SYSTEME, systeme.getText());
		} finally {
			garde.renameTo(params);
		}
		Pont.surEdt(() -> {
			systeme.setText("");
			bouton(f, "Rafraîchir").doClick();
			// A non-digit APB makes the modulo field show Err, while 123456 gives 25.
			apb.setText("12x");
			touche(apb, 0);
		});
		assertEquals("Err", modulo.getText());
		Pont.surEdt(() -> {
			apb.setText("123456");
			touche(apb, 0);
		});
		assertEquals("25", modulo.getText());
		assertEquals(Pont.SYSTEME, systeme.getText());
		assertEquals(Pont.PRESTATAIRE, ((JTextField) champ(f, "txtNihiiTitulaire")).getText());
		assertTrue(((DefaultComboBoxModel<?>) ((JComboBox<?>) champ(f, "comboNihii")).getModel())
				.getIndexOf(Pont.SYSTEME) >= 0);
		// Enregistrer ends with exit status 0. Pont.sortie is reset before and after the click so
		// that other tests see a fresh value.
		Pont.sortie = null;
		Pont.surEdt(() -> bouton(f, "Enregistrer").doClick());
		assertEquals(Integer.valueOf(0), Pont.sortie);
		Pont.sortie = null;
		// KFILE and KEYSTORE_FILE point to the system keystore. PNIHII joins the APB and its
		// modulo, so 123456 and 25 give 12345625.
		assertEquals(Pont.P12 + Pont.SYSTEME, lire(MyCareNetAbstract.paramsFile).getProperty("KFILE"));
		assertEquals("12345625", lire(MyCareNetAbstract.paramsFile).getProperty("PNIHII"));
		assertEquals(Pont.P12 + Pont.SYSTEME, lire(MyCareNetAbstract.propertyFile).getProperty("KEYSTORE_FILE"));
	}

	@Test
	public void maintenanceDechargeEffaceRedemarreEtReinitialise() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		CommonIntegrationModuleImpl module = f.getCommonIntegrationModule();
		// Unload session swaps in a new module that has no valid session.
		Pont.surEdt(() -> bouton(f, "Unload session").doClick());
		assertNotSame(module, f.getCommonIntegrationModule());
		assertFalse(f.getCommonIntegrationModule().hasValidSession());
		String avant = f.getToken();
		// Effacer les TOKENS leaves a single TOKEN row holding the newly fetched token, and the
		// session is valid again.
		agir(() -> bouton(f, "Effacer les TOKENS").doClick(), null);
		assertNotEquals(avant, f.getToken());
		assertEquals("1", sql(f, "select count(*) from TOKEN where TOKEN = ?", f.getToken()));
		assertEquals("1", sql(f, "select count(*) from TOKEN"));
		assertTrue(f.getCommonIntegrationModule().hasValidSession());
		Object serveur = f.server;
		// The restart button builds a new server object, which answers ping.
		agir(() -> bouton(f, "Démarrer / Redémarrer le service").doClick(), null);
		assertNotSame(serveur, f.server);
		assertTrue(Pont.get("/PING").contains(IServer.Version));
		// After Réinitialiser, the status reply still shows the database as present.
		agir(() -> bouton(f, "Réinitialiser").doClick(), null);
		assertTrue(Pont.get("/STATUS").contains("<hsqldb present=\"true\"/>"));
	}

	@Test
	public void vpnAjouteUnEcouteurALAdresseDonnee() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		JTextField ip = champ(f, "txtVpn");
		JButton vpn = bouton(f, "VPN");
		try {
			assertTrue(agir(() -> {
				ip.setText("0.0.0.0");
				vpn.doClick();
			}, null).toString().contains("Base de données inaccessible"));
			assertTrue(vpn.isEnabled());
			agir(() -> {
				ip.setText("127.0.0.3");
				vpn.doClick();
			}, null);
			assertFalse(vpn.isEnabled());
			assertTrue(Pont.get("127.0.0.3", "/PING").contains(IServer.Version));
		} finally {
			// Stops the extra listener so it does not outlive the test.
			if (f.serverVpn != null) {
				f.serverVpn.stop();
			}
		}
	}

	@Test
	public void certificatsListeChargeEtTeste() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		JComboBox<?> liste = champ(f, "cbbListeCertif");
		JTextField mdp = champ(f, "txtMotDePasseTest");
		JTextArea analyse = champ(f, "textAnalyse");
		JButton tester = bouton(f, "Tester");
		Pont.surEdt(() -> {
			bouton(f, "Charger la liste des certificats intégrés à Exemplia").doClick();
			liste.setSelectedItem(Pont.PRESTATAIRE);
			// A blank password keeps Tester disabled, and the real password enables it.
			mdp.setText(" ");
			touche(mdp, 0);
		});
		assertFalse(tester.isEnabled());
		Pont.surEdt(() -> {
			mdp.setText(Pont.PASS);
			touche(mdp, 0);
			tester.doClick();
		});
		X509Certificate c = f.loadCertificat(new File(Pont.P12 + Pont.PRESTATAIRE), Pont.PASS);
		// The analysis lists the certificate's dates as Timestamps, its serial number in
		// hexadecimal, its names and its signature algorithm.
		for (String s : new String[] { "Not Before: " + new Timestamp(c.getNotBefore().getTime()),
				"Not After: " + new Timestamp(c.getNotAfter().getTime()),
				"Serial Number: " + c.getSerialNumber().toString(16), "Name : CN=Jean Dupont",
				"Issuer DN: CN=Jean Dupont", "Sig Alg Name: " + c.getSigAlgName() }) {
			assertTrue(s, analyse.getText().contains(s));
		}
		// A keystore loaded from disk through the file chooser becomes the one that the next
		// Tester click analyses.
		agir(() -> bouton(f, "Charger un certificat sur le disque").doClick(), new File(Pont.P12 + Pont.SYSTEME));
		Pont.surEdt(tester::doClick);
		assertTrue(analyse.getText().contains("Name : CN=Pharmacie Exemple"));
	}

	@Test
	public void tokenAfficheEnArbreEtEnregistre() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		// The tree's root is the assertion's prefixed tag. Saving writes the token text unchanged.
		Pont.surEdt(() -> bouton(f, "Afficher le Token").doClick());
		assertEquals("saml2:Assertion", ((JTree) champ(f, "treeToken")).getModel().getRoot().toString());
		File fichier = File.createTempFile("token", ".xml");
		agir(() -> bouton(f, "Enregistrer le Token").doClick(), fichier);
		assertEquals(f.getToken(), Files.readString(fichier.toPath()));
	}

	/** Signe avec le certificat du NISS, sans token ; rend les titres des dialogues ouverts. */
	private static List<String> identifier(MyCareNetFrame f, String niss) throws Exception {
		JTextField mdp = champ(f, "textPassword");
		f.unregister();
		return agir(() -> {
			f.load(niss);
			mdp.setText(Pont.PASS);
			touche(mdp, KeyEvent.VK_ENTER);
		}, null);
	}

	/** Ferme la fenêtre comme l'utilisateur ; la sortie est refusée, l'instance reste à relancer. */
	private static MyCareNetFrame fermer() throws Exception {
		MyCareNetFrame f = Pont.demarrer();
		Pont.sortie = null;
		Pont.surEdt(() -> {
			try {
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			} catch (SecurityException e) {
			}
			// Hidden here as well, so the frame is off screen whatever its close handler did
			// before the refused exit.
			f.setVisible(false);
		});
		return f;
	}

	/**
	 * Starts a new application through main and waits until INSTANCE is a different frame that
	 * already holds a token. It then returns that frame through Pont.demarrer.
	 */
	private static MyCareNetFrame relancer(MyCareNetFrame ancienne) throws Exception {
		Pont.sortie = null;
		MyCareNetFrame.main(new String[0]);
		Pont.attendre(() -> MyCareNetAbstract.INSTANCE != ancienne && MyCareNetAbstract.INSTANCE.getToken() != null);
		return Pont.demarrer();
	}

	/** Relâche la souris sur le bouton eID. */
	private static void eid(MyCareNetFrame f) {
		// Sends a mouse-enter, then a left-button release, to the first child of activeBeid.
		// Reflection errors are rethrown unchecked because this runs inside a Runnable.
		try {
			Component l = ((Container) champ(f, "activeBeid")).getComponent(0);
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lance l'action sur l'EDT sans l'attendre : un JFileChooser ouvert choisit fichier, les autres
	 * dialogues sont fermés (InfoDialog.ASK répond donc non) ; rend leurs titres.
	 */
	private static List<String> agir(Runnable action, File fichier) throws Exception {
		// Set when the action returns or throws, and read by the polling loop on the test thread.
		AtomicBoolean fini = new AtomicBoolean();
		List<String> titres = new ArrayList<>();
		// Uses invokeLater rather than invokeAndWait, because a modal dialog blocks the action
		// until it is closed, and only this loop closes it.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				fini.set(true);
			}
		});
		long limite = System.currentTimeMillis() + 30000;
		boolean fin;
		do {
			// Read before the scan, so one last scan still handles a dialog opened just before the
			// action finished.
			fin = fini.get();
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					// A dialog holding a file chooser gets fichier selected and approved on the
					// EDT. Any other dialog has its title recorded and is disposed, which refuses
					// a question.
					JFileChooser choix = trouver((Container) w, JFileChooser.class, c -> true);
					if (choix != null) {
						Pont.surEdt(() -> {
							choix.setSelectedFile(fichier);
							choix.approveSelection();
						});
					} else {
						titres.add(((Dialog) w).getTitle());
						w.dispose();
					}
				}
			}
			// After 30 seconds the test fails instead of hanging on a dialog that is never closed.
			if (System.currentTimeMillis() > limite) {
				throw new AssertionError("délai dépassé");
			}
			Thread.sleep(50);
		} while (!fin);
		return titres;
	}

	/**
	 * Searches the component tree depth-first: a child is tested before its descendants, and those
	 * come before its later siblings. Returns null when nothing matches.
	 */
	private static <T> T trouver(Container c, Class<T> type, Predicate<T> critere) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && critere.test(type.cast(k))) {
				return type.cast(k);
			}
			T t = k instanceof Container ? trouver((Container) k, type, critere) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns the first button whose text equals the label exactly.
	 */
	private static JButton bouton(MyCareNetFrame f, String texte) {
		return trouver(f, JButton.class, b -> texte.equals(b.getText()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T champ(MyCareNetFrame f, String nom) throws Exception {
		Field champ = MyCareNetFrame.class.getDeclaredField(nom);
		champ.setAccessible(true);
		return (T) champ.get(f);
	}

	private static String icone(MyCareNetFrame f) throws Exception {
		// Checks use the icon's description, which for an icon built from a URL is that URL, hence
		// the endsWith tests.
		return ((ImageIcon) ((JLabel) champ(f, "lblLogoEHealth")).getIcon()).getDescription();
	}

	/** Relâche une touche dans le champ, après avoir choisi ses onglets (le champ doit être visible). */
	private static void touche(JComponent c, int code) {
		// Selects every enclosing tab, from the field up to the frame, so the field is showing
		// when the event arrives.
		for (Component k = c; k.getParent() != null; k = k.getParent()) {
			if (k.getParent() instanceof JTabbedPane) {
				((JTabbedPane) k.getParent()).setSelectedComponent(k);
			}
		}
		// Only KEY_RELEASED is sent. Tests pass 0 when only the field's listener must run, and
		// VK_ENTER to confirm.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Exécute la requête ; rend la première colonne de la première ligne, s'il y en a une. */
	private static String sql(MyCareNetFrame f, String requete, Object... valeurs) throws Exception {
		// Parameters are bound from index 1. A statement without a result set, such as a delete,
		// gives null.
		try (PreparedStatement s = f.hsqldb.prepareStatement(requete)) {
			for (int i = 0; i < valeurs.length; i++) {
				s.setObject(i + 1, valeurs[i]);
			}
			if (!s.execute()) {
				return null;
			}
			ResultSet r = s.getResultSet();
			return r.next() ? r.getString(1) : null;
		}
	}

	private static Properties lire(String chemin) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(chemin)) {
			p.load(in);
		}
		return p;
	}
}
