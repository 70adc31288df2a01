/*
 * Swing window of the bridge service: it builds tabs for the service log and status icons,
 * provider sign-in by p12 certificate, pharmacy configuration, maintenance, certificate testing,
 * and token and stack-trace viewing, and sends their actions to the inherited service, database
 * and session methods. Startup runs through initGUI, which builds the widgets, starts the service,
 * opens the database, reloads a saved token through RebootFile and passes it to care. The
 * inherited token, server and hsqldb fields are shared by most handlers. The on-screen log vector
 * is kept newest first by log() and copied into the table by logModel(). Provider certificates are
 * looked up by file name in a p12 directory. Their validity dates are stored in REG_NISS so that
 * perimes() can warn about them later.
 */
package org.veltelio.forms;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.veltelio.tools.FileName;
import org.veltelio.tools.Tempora;
import org.veltelio.tools.TokenParser;

import sun.security.x509.AVA;
import sun.security.x509.X500Name;

import tools.ActiveComposite;

/**
 * Fenêtre Swing du pont MyCareNet, construite sur MyCareNetAbstract.
 */
public class MyCareNetFrame extends MyCareNetAbstract {

	private static final long serialVersionUID = 602058250882264335L;

	private JLabel lblLogoEHealth;
	private JTextField txtCertificatPharmacien;
	private JTextField txtCertificatSysteme;
	private JTextArea textAnalyse;
	private JButton btnTester;
	private JTextField txtMotDePasseTest;
	private JTextField txtFileName;
	private JButton btnCharger;
	private JComboBox cbbListeCertif;
	private JButton btnListeCertificats;
	private JPanel panelCertificat;
	private JLabel lblAPBModulo;
	private JTextField textApb;
	private JTextField textModulo;
	private JTextField txtVpn;
	private JButton btnVpn;
	private JButton btnUnload;
	private JCheckBox cbAcceptance;
	private JPasswordField txtMdp;
	private JLabel lblMdp;
	private JLabel labelNISS;
	private JLabel lblLogoHsql;
	private JButton btnSauveConfig;
	private JLabel lblNIHIIDIs;
	private JComboBox comboNihii;
	private JLabel lblNisTit;
	private JLabel lblPassNihii;
	private JTextField txtNihiiTitulaire;
	private JTextField txtNissTitu;
	private JTextField txtPassNihii;
	private JLabel lblNihiiPharmacy;
	private JLabel lblNihiiTitulaire;
	private JTextField txtNihiiPharmacy;
	private JButton btnRafFile;
	private JScrollPane scrollToken;
	private JButton btnStart;
	private JLabel lblInamiTitulaire;
	private JButton btnSaveToken;
	private JTree treeToken;
	private JTextField txtInamiTitulaire;
	private JLabel lblPass;
	private JTextField textPassword;
	private JPanel panelIdentificationPhie;
	private JPanel panelIdentificationPhien;
	private JPanel panelMain;
	private JTabbedPane tabbedPane;
	private JTable list;
	private JScrollPane scrollPane;
	/**
	 * On-screen log lines, newest at index 0 and capped at 64 entries by log(); logModel() turns
	 * it into the table model, so it must exist before the first log() call.
	 */
	private Vector<String> log;
	private JButton btnDelToken;
	private JButton btnDBConnect;
	private JComboBox textNiss;
	private JButton btnP12;
	private JTextPane textIdentificationCertificat;
	private JPanel panelIdentificationCertificat;
	private JPanel panelConfigFile;
	private JTabbedPane tabbedFileConf;
	private JButton btnSaveStack;
	private JTextArea textStackTrace;
	private JButton btnStackTrace;
	private JPanel panelStackTrace;
	private JPanel panelBlackBeid;
	private ActiveComposite activeBeid;
	private JButton btnToken;
	private JPanel panelToken;
	private JPanel panelMaintenance;

	/**
	 * Point d'entrée : affiche les propriétés système, purge les anciens logs
	 * puis ouvre la fenêtre.
	 */
	public static void main(String[] args) {
		// Only the first argument is kept, in the inherited static arg0; further arguments are
		// ignored.
		if (args.length > 0 ) {
			arg0 = args[0];
		}
		// Dumps every JVM system property to standard output before any window exists, one
		// key=value pair per entry.
		Enumeration<Object> enm = System.getProperties().keys();
		while (enm.hasMoreElements()) {
			Object key = enm.nextElement();
			Object val = System.getProperties().get(key);
			System.out.println(key + "=" + val + "\r\n");
		}
		// Log files whose names sort lexically before the value from FileName.getWRad are deleted.
		// If the directory can't be created or listed, the exception is swallowed and startup goes
		// on.
		try {
			File log = new File("/velteLio/mycarenet/log");
			if (!log.exists()) {
				log.mkdir();
			}
			String wrad = FileName.getWRad();
			File[] files = log.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Plain String ordering: a name equal to or after the reference value is kept, so
				// only strictly earlier names are removed.
				if (files[i].getName().compareTo(wrad) < 0) {
					files[i].delete();
				}
			}
		} catch (Exception e) {
		}
		// The frame is built on the event dispatch thread; INSTANCE is set there, so code reading
		// it from another thread may see null until this runnable has run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MyCareNetFrame inst = new MyCareNetFrame();
				INSTANCE = inst;
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Ce constructeur crée la fenêtre et initialise l'interface.
	 */
	public MyCareNetFrame() {
		super();
		initGUI();
	}
	
	/**
	 * Builds every tab and then, in this order, sizes the window, starts the service, connects the
	 * database, restores the saved token and refreshes the configuration tab's visibility. Any
	 * exception is only printed, so the window can appear half-initialised.
	 */
	private void initGUI() {
		try {
			AnchorLayout thisLayout = new AnchorLayout();
			getContentPane().setLayout(thisLayout);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			this.setTitle("iCareNet, MCN, DPP, Ch.IV, etc... Bridge v.0.3.5 dite Nosocomiale III © Exemplia sa Exempleville");
			{
				getContentPane().setBackground(new java.awt.Color(255,255,255));
			}
			{
				tabbedPane = new JTabbedPane();
				getContentPane().add(tabbedPane,
					new AnchorConstraint(8, 8, 8, 8, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
				tabbedPane.setPreferredSize(new java.awt.Dimension(800, 600));
				{
					panelMain = new JPanel();
					AnchorLayout panelMainLayout = new AnchorLayout();
					panelMain.setLayout(panelMainLayout);
					tabbedPane.addTab("Service", null, panelMain, null);
					panelMain.setBounds(60, 85, 10, 10);
					panelMain.setPreferredSize(new java.awt.Dimension(764, 398));
					{
						panelBlackBeid = new JPanel();
						AnchorLayout panelBlackBeidLayout = new AnchorLayout();
						lblLogoHsql = new JLabel();
						lblLogoHsql.setPreferredSize(new java.awt.Dimension(50, 50));
						lblLogoHsql.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
						// Both certificate status fields are created lazily by their getters and
						// start with a "no certificate" text until setCertificat or
						// setInutileCertificat updates them.
						panelMain.add(getTxtCertificatPharmacien(),new AnchorConstraint(37, 120, 116, 102, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						panelMain.add(getTxtCertificatSysteme(),new AnchorConstraint(8, 120, 60, 102, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						panelMain.add(lblLogoHsql, new AnchorConstraint(8, 58, 0, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE));
						panelMain.add(getLblLogoEHealth(), new AnchorConstraint(8, 8, 0, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE));
						panelMain.add(panelBlackBeid, new AnchorConstraint(8, 44, 56, 8, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						panelBlackBeid.setLayout(panelBlackBeidLayout);
						panelBlackBeid.setPreferredSize(new java.awt.Dimension(82, 66));
						panelBlackBeid.setBackground(new java.awt.Color(0,0,0));
						{
							// The eID button starts with the "Nok" images; loadImage switches it
							// to "Ok" once a token exists. Releasing the mouse on it starts
							// httpsCare().
							activeBeid = new ActiveComposite();
							panelBlackBeid.add(activeBeid, new AnchorConstraint(1, 1, 1, 1, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
							activeBeid.setPreferredSize(new java.awt.Dimension(151, 91));
							beidEnable(false);
							activeBeid.addSelectionListener(new MouseAdapter() {
								public void mouseReleased(MouseEvent e) {
									httpsCare();
								}
							});
						}
					}
					{
						scrollPane = new JScrollPane();
						panelMain.add(scrollPane, new AnchorConstraint(82, 8, 8, 8, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
						scrollPane.setPreferredSize(new java.awt.Dimension(563, 296));
						scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
						{
							// The log vector and the table must both exist before logModel() runs,
							// because the overridden log() always ends with logModel().
							log = new Vector<String>();
							log.add("Starting at: " + new Timestamp(System.currentTimeMillis()));
							{
								String ver = System.getProperty("sun.boot.library.path");
								log.add("sun.boot.library.path=" + ver);
							}
							list = new JTable();
							scrollPane.setViewportView(list);
							logModel();
						}
					}
				}
				{
					panelIdentificationPhien = new JPanel();
					AnchorLayout panelIdentificationPhienLayout = new AnchorLayout();
					panelIdentificationPhien.setLayout(panelIdentificationPhienLayout);
					tabbedPane.addTab("Prestataire", null, panelIdentificationPhien, null);
					{
						panelIdentificationCertificat = new JPanel();
						AnchorLayout panelIdentificationCertificatLayout = new AnchorLayout();
						panelIdentificationCertificat.setLayout(panelIdentificationCertificatLayout);
						panelIdentificationPhien.add(panelIdentificationCertificat,
							new AnchorConstraint(12, 640, 12, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
						panelIdentificationCertificat.setPreferredSize(new java.awt.Dimension(476, 374));
						panelIdentificationCertificat.setBorder(BorderFactory.createTitledBorder("Identification par certificat"));
						{
							btnP12 = new JButton();
							panelIdentificationCertificat.add(btnP12, new AnchorConstraint(239, 16, 866, 17, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
							btnP12.setText("Identification");
							btnP12.setPreferredSize(new java.awt.Dimension(443, 32));
							// Runs provider identification using the NISS and password chosen on
							// this tab.
							btnP12.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									btnP12ActionPerformed(evt);
								}
							});
						}
						{
							textIdentificationCertificat = new JTextPane();
							panelIdentificationCertificat.add(textIdentificationCertificat, new AnchorConstraint(21, 17, 266, 17, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							panelIdentificationCertificat.add(getLabelNISS(),
								new AnchorConstraint(120, 17, 422, 29, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							textNiss = new JComboBox<>();
							panelIdentificationCertificat.add(textNiss, new AnchorConstraint(141, 17, 528, 17, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
							// Filled from the p12 directory file names; building this model also
							// rebuilds ssins, which btnP12ActionPerformed uses.
							textNiss.setModel(getTextNissModel());
							textNiss.setPreferredSize(new java.awt.Dimension(442, 28));
						}
						{
							textPassword = new JPasswordField();
							panelIdentificationCertificat.add(textPassword, new AnchorConstraint(203, 17, 758, 17, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
							textPassword.setText("");
							textPassword.setPreferredSize(new java.awt.Dimension(442, 24));
							// Pressing Enter in the password field starts identification without
							// clicking the button.
							textPassword.addKeyListener(new KeyAdapter() {
								public void keyReleased(KeyEvent evt) {
									textPasswordKeyReleased(evt);
								}
							});
						}
						{
							lblPass = new JLabel();
							panelIdentificationCertificat.add(lblPass, new AnchorConstraint(181, 17, 615, 29, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
							lblPass.setText("Mot de passe du prestataire");
							lblPass.setPreferredSize(new java.awt.Dimension(430, 16));
						}
						{
							textIdentificationCertificat.setText("S'identifier par certificat et par mot de passe.\nCette méthode d'identification doit rester exceptionnelle, la règle restant l'identification par carte d'identité électronique...");
							textIdentificationCertificat.setPreferredSize(new java.awt.Dimension(442, 87));
						}
					}
				}
				{
					panelIdentificationPhie = new JPanel();
					tabbedPane.addTab("Pharmacie", null, panelIdentificationPhie, null);
					AnchorLayout panelIdentificationPhieLayout = new AnchorLayout();
					panelIdentificationPhie.setLayout(panelIdentificationPhieLayout);
					panelIdentificationPhie.setPreferredSize(new java.awt.Dimension(763, 418));
					{
						cbAcceptance = new JCheckBox();
						cbAcceptance.setText("Mode \"Acceptance\"");
						cbAcceptance.setPreferredSize(new java.awt.Dimension(339, 20));
						panelIdentificationPhie.add(cbAcceptance, new AnchorConstraint(30, 11, 0, 413, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						txtMdp = new JPasswordField();
						txtMdp.setPreferredSize(new java.awt.Dimension(277, 23));
						// Each keystroke re-checks the password and shows or hides the
						// configuration tabs.
						txtMdp.addKeyListener(new KeyAdapter() {
							public void keyReleased(KeyEvent evt) {
								txtMdpKeyReleased(evt);
							}
						});
						panelIdentificationPhie.add(txtMdp, new AnchorConstraint(29, 0, 0, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						lblMdp = new JLabel();
						lblMdp.setText("Protégé par mot de passe... ");
						lblMdp.setPreferredSize(new java.awt.Dimension(375, 16));
						panelIdentificationPhie.add(lblMdp, new AnchorConstraint(7, 0, 0, 17, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						panelConfigFile = new JPanel();
						AnchorLayout panelConfigFileLayout = new AnchorLayout();
						panelConfigFile.setLayout(panelConfigFileLayout);
						{
							btnSauveConfig = new JButton();
							btnSauveConfig.setText("Enregistrer");
							btnSauveConfig.setPreferredSize(new java.awt.Dimension(315, 24));
							btnSauveConfig.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									btnSauveConfigActionPerformed(evt);
								}
							});
							panelConfigFile.add(btnSauveConfig, new AnchorConstraint(245, 449, 840, 16, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							lblNIHIIDIs = new JLabel();
							lblNIHIIDIs.setText("NIHII et SSIN disponibles");
							lblNIHIIDIs.setPreferredSize(new java.awt.Dimension(224, 16));
							panelConfigFile.add(lblNIHIIDIs, new AnchorConstraint(50, 433, 420, 21, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							// Starts empty; btnRafFile fills it with the p12 file names from disk.
							ComboBoxModel comboNihiiModel = 
								new DefaultComboBoxModel<>(
									new String[0]);
							comboNihii = new JComboBox<>();
							comboNihii.setModel(comboNihiiModel);
							comboNihii.setPreferredSize(new java.awt.Dimension(238, 23));
							// String concatenation turns a null selection into the text "null",
							// which matches neither prefix. A name starting with NIHII goes to the
							// pharmacy keystore field, one starting with SSIN goes to the holder
							// keystore field.
							comboNihii.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									String txt = comboNihii.getSelectedItem() + "";
									if (txt.startsWith("NIHII")) {
										txtNihiiPharmacy.setText(txt);
									}
									if (txt.startsWith("SSIN")) {
										txtNihiiTitulaire.setText(txt);
									}
								}
							});
							panelConfigFile.add(comboNihii, new AnchorConstraint(65, 449, 528, 16, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							lblNisTit = new JLabel();
							lblNisTit.setText("Niss du titulaire");
							panelConfigFile.add(lblNisTit, new AnchorConstraint(95, 18, 538, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							lblNisTit.setPreferredSize(new java.awt.Dimension(311, 16));
						}
						{
							lblPassNihii = new JLabel();
							lblPassNihii.setText("Mot de passe du p12 \"Pharmacie\"");
							panelConfigFile.add(lblPassNihii, new AnchorConstraint(50, 18, 310, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							lblPassNihii.setPreferredSize(new java.awt.Dimension(309, 16));
						}
						{
							txtNissTitu = new JTextField();
							panelConfigFile.add(txtNissTitu, new AnchorConstraint(110, 18, 420, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
						{
							txtPassNihii = new JTextField();
							panelConfigFile.add(txtPassNihii, new AnchorConstraint(65, 16, 420, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
						{
							lblNihiiPharmacy = new JLabel();
							lblNihiiPharmacy.setText("NIHII-PHARMACY (p12 \"Pharmacie\")");
							panelConfigFile.add(lblNihiiPharmacy, new AnchorConstraint(5, 18, 99, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
						{
							txtNihiiPharmacy = new JTextField();
							txtNihiiPharmacy.setPreferredSize(new java.awt.Dimension(315, 23));
							panelConfigFile.add(txtNihiiPharmacy, new AnchorConstraint(20, 18, 209, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
						{
							btnRafFile = new JButton();
							btnRafFile.setText("Rafraîchir");
							btnRafFile.setPreferredSize(new java.awt.Dimension(241, 23));
							btnRafFile.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									btnRafFileActionPerformed(evt);
								}
							});
							panelConfigFile.add(btnRafFile, new AnchorConstraint(20, 450, 840, 16, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						}
						{
							textModulo = new JTextField();
							textModulo.setPreferredSize(new java.awt.Dimension(57, 22));
							textModulo.setText("");
							panelConfigFile.add(textModulo, new AnchorConstraint(155, 18, 758, 898, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE));
						}
						{
							textApb = new JTextField();
							textApb.setPreferredSize(new java.awt.Dimension(251, 24));
							// Recomputes the two-digit modulo 97 check on each keystroke.
							textApb.addKeyListener(new KeyAdapter() {
								public void keyReleased(KeyEvent evt) {
									textApbKeyReleased(evt);
								}
							});
							panelConfigFile.add(textApb, new AnchorConstraint(155, 81, 766, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
						{
							lblAPBModulo = new JLabel();
							lblAPBModulo.setText("APB + Modulo");
							panelConfigFile.add(lblAPBModulo, new AnchorConstraint(140, 18, 679, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							lblAPBModulo.setPreferredSize(new java.awt.Dimension(312, 16));
						}
						{
							lblInamiTitulaire = new JLabel();
							panelConfigFile.add(lblInamiTitulaire, new AnchorConstraint(185, 18, 865, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							lblInamiTitulaire.setText("INAMI Titulaire");
							lblInamiTitulaire.setPreferredSize(new java.awt.Dimension(312, 16));
						}
						{
							txtInamiTitulaire = new JTextField();
							panelConfigFile.add(txtInamiTitulaire, new AnchorConstraint(200, 16, 813, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							txtInamiTitulaire.setPreferredSize(new java.awt.Dimension(315, 24));
						}
						{
							lblNihiiTitulaire = new JLabel();
							panelConfigFile.add(lblNihiiTitulaire, new AnchorConstraint(230, 18, 865, 554, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
							lblNihiiTitulaire.setText("NIHII Titulaire (p12 \"titulaire\")");
							lblNihiiTitulaire.setPreferredSize(new java.awt.Dimension(312, 16));
						}
						{
							txtNihiiTitulaire = new JTextField();
							txtNihiiTitulaire.setPreferredSize(new java.awt.Dimension(315, 23));
							panelConfigFile.add(txtNihiiTitulaire, new AnchorConstraint(245, 18, 209, 548, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
						}
					}
					{
						tabbedFileConf = new JTabbedPane();
						tabbedFileConf.setPreferredSize(new java.awt.Dimension(743, 316));
						tabbedFileConf.addTab("Fichier de configuration e-health", null, panelConfigFile, null);
						// The configuration pane stays hidden until txtMdpKeyReleased sees the
						// expected password.
						panelIdentificationPhie.add(tabbedFileConf, new AnchorConstraint(134, 990, 744, 16, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
					}
				}
				{
					panelMaintenance = new JPanel();
					AnchorLayout panelMaintenanceLayout = new AnchorLayout();
					panelMaintenance.setLayout(panelMaintenanceLayout);
					tabbedPane.addTab("Maintenance", null, panelMaintenance, null);
					{
						txtVpn = new JTextField();
						// Address passed to demarrerVpn when the VPN button is pressed.
						txtVpn.setText("0.0.0.0");
						txtVpn.setPreferredSize(new java.awt.Dimension(209, 40));
						panelMaintenance.add(txtVpn, new AnchorConstraint(204, 446, 439, 131, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						btnVpn = new JButton();
						btnVpn.setText("VPN");
						btnVpn.setPreferredSize(new java.awt.Dimension(101, 40));
						btnVpn.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								btnVpnActionPerformed(evt);
							}
						});
						panelMaintenance.add(btnVpn, new AnchorConstraint(204, 77, 472, 19, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						btnUnload = new JButton();
						btnUnload.setText("Unload session");
						btnUnload.setPreferredSize(new java.awt.Dimension(321, 39));
						btnUnload.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								btnUnloadActionPerformed(evt);
							}
						});
						panelMaintenance.add(btnUnload, new AnchorConstraint(21, 895, 116, 361, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					}
					{
						btnDelToken = new JButton();
						panelMaintenance.add(btnDelToken, new AnchorConstraint(20, 522, 143, 20, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						btnDelToken.setText("Effacer les TOKENS");
						btnDelToken.setPreferredSize(new java.awt.Dimension(320, 40));
						btnDelToken.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								btnDelTokenActionPerformed(evt);
							}
						});
					}
					{
						btnStart = new JButton();
						panelMaintenance.add(btnStart, new AnchorConstraint(80, 963, 291, 20, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						btnStart.setText("Démarrer / Redémarrer le service");
						btnStart.setPreferredSize(new java.awt.Dimension(320, 40));
						// Restarts the service if one is running, otherwise just starts it.
						btnStart.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								btnStartActionPerformed(evt);
							}
						});
					}
					{
						btnDBConnect = new JButton();
						panelMaintenance.add(btnDBConnect, 
							new AnchorConstraint(140, 441, 601, 20, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
						btnDBConnect.setText("Réinitialiser");
						btnDBConnect.setPreferredSize(new java.awt.Dimension(320, 40));
						// Restarts the service, re-runs httpsCare, then closes and reopens the
						// database connection.
						btnDBConnect.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								btnDBConnectActionPerformed(evt);
							}
						});
					}
				}
				panelCertificat = new JPanel();
				tabbedPane.addTab("Certificats", null, panelCertificat, null);
				AnchorLayout panelCertificatLayout = new AnchorLayout();
				panelCertificat.setLayout(panelCertificatLayout);
				{
					textAnalyse = new JTextArea();
					textAnalyse.setPreferredSize(new java.awt.Dimension(739, 321));
					textAnalyse.setEditable(false);
					panelCertificat.add(textAnalyse, new AnchorConstraint(185, 12, 12, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
					textAnalyse.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0,0,0), 1));
				}
				{
					btnTester = new JButton();
					btnTester.setText("Tester");
					btnTester.setPreferredSize(new java.awt.Dimension(127, 23));
					panelCertificat.add(btnTester, new AnchorConstraint(150, 75, 402, 301, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					btnTester.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnTesterActionPerformed(evt);
						}
					});
				}
				{
					txtMotDePasseTest = new JTextField();
					txtMotDePasseTest.setText("Mot de passe du p12");
					txtMotDePasseTest.setPreferredSize(new java.awt.Dimension(271, 23));
					panelCertificat.add(txtMotDePasseTest, new AnchorConstraint(150, 561, 334, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					// The test button is re-evaluated on every key: a blank path field counts as
					// no file, and a blank password keeps the button disabled.
					txtMotDePasseTest.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							String fn = txtFileName.getText().trim();
							File file = fn.equals("") ? null : new File(fn);
							analyse(file);
						}
					});
				}
				{
					btnCharger = new JButton();
					btnCharger.setText("Charger un certificat sur le disque");
					btnCharger.setPreferredSize(new java.awt.Dimension(416, 23));
					panelCertificat.add(btnCharger, new AnchorConstraint(81, 265, 201, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					btnCharger.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							btnChargerActionPerformed(e);
						}
					});
				}
				{
					txtFileName = new JTextField();
					txtFileName.setPreferredSize(new java.awt.Dimension(739, 24));
					txtFileName.setEditable(false);
					panelCertificat.add(txtFileName, new AnchorConstraint(114, 12, 267, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				}
				{
					ComboBoxModel cbbListeCertifModel = 
						new DefaultComboBoxModel<>(
							new String[0]);
					cbbListeCertif = new JComboBox<>();
					cbbListeCertif.setModel(cbbListeCertifModel);
					cbbListeCertif.setPreferredSize(new java.awt.Dimension(416, 23));
					panelCertificat.add(cbbListeCertif, new AnchorConstraint(46, 0, 0, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					// Selecting a name builds its full path under the embedded p12 directory,
					// shows it and arms the test button through analyse.
					cbbListeCertif.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							txtFileName.setText("/veltelio/mycarenet/conf/p12/" + cbbListeCertif.getSelectedItem());
							analyse(new File("/veltelio/mycarenet/conf/p12/" + cbbListeCertif.getSelectedItem()));
						}
					});
				}
				{
					btnListeCertificats = new JButton();
					btnListeCertificats.setText("Charger la liste des certificats intégrés à Exemplia");
					btnListeCertificats.setPreferredSize(new java.awt.Dimension(417, 23));
					btnListeCertificats.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnListeCertificatsActionPerformed(evt);
						}
					});
					panelCertificat.add(btnListeCertificats, new AnchorConstraint(12, 562, 68, 11, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				}
			}
			{
				panelToken = new JPanel();
				AnchorLayout panelTokenLayout = new AnchorLayout();
				tabbedPane.addTab("Token", null, panelToken, null);
				tabbedPane.addTab("StackTrace", null, getPanelStackTrace(), null);
				panelToken.setLayout(panelTokenLayout);
				{
					scrollToken = new JScrollPane();
					panelToken.add(scrollToken, new AnchorConstraint(55, 12, 62, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
					scrollToken.setPreferredSize(new java.awt.Dimension(427, 229));
					scrollToken.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
					scrollToken.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
					{
						// Empty tree at start; TokenParser fills it when "Afficher le Token" is
						// pressed.
						treeToken = new JTree(new Vector<Object>());
						scrollToken.setViewportView(treeToken);
						treeToken.setPreferredSize(new java.awt.Dimension(340, 199));
						treeToken.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						// When the token tree moves inside its viewport, the log scroll pane on
						// the first tab is repainted.
						treeToken.addComponentListener(new ComponentAdapter() {
							public void componentMoved(ComponentEvent evt) {
								scrollPane.repaint();			
							}
						});
					}
				}
				{
					btnSaveToken = new JButton();
					panelToken.add(btnSaveToken, new AnchorConstraint(891, 11, 11, 728, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE));
					btnSaveToken.setText("Enregistrer le Token");
					btnSaveToken.setPreferredSize(new java.awt.Dimension(200, 32));
					btnSaveToken.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Any approved file, existing or new, is the target; the open dialog
							// is used even though this writes.
							JFileChooser chooser = new JFileChooser();
							int ret = chooser.showOpenDialog(null);
							if (ret == JFileChooser.APPROVE_OPTION) {
								try {
									// Overwrites the chosen file with the raw token bytes. With no
									// token the write fails, the emptied file is closed and only a
									// stack trace is printed.
									try (FileOutputStream stream = new FileOutputStream(chooser.getSelectedFile(), false)) {
										stream.write(token.getBytes());
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
				}
				{
					btnToken = new JButton();
					panelToken.add(btnToken, 
						new AnchorConstraint(12, 302, 111, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					btnToken.setText("Afficher le Token");
					btnToken.setPreferredSize(new java.awt.Dimension(200, 32));
					btnToken.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnTokenActionPerformed(evt);
						}
					});
				}
			}
			// Closing the window goes through thisWindowClosing, which ends the JVM.
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					thisWindowClosing(evt);
				}
			});
			// pack() computes preferred sizes first, then the window is forced to 800 by 600.
			pack();
			this.setSize(800, 600);
			demarrer();
			connect();
			// RebootFile supplies a token saved across restarts plus its extra data for care; a
			// null token makes care start without a reused session.
			RebootFile rebootFile = new RebootFile();
			String token = rebootFile.load();
			care(token, rebootFile.inf());
			log("Version 0.3.5 dite Nosocomiale III");
			// Called with a null event so the configuration tab's visibility matches the password
			// field's initial content.
			txtMdpKeyReleased(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Messages of 100 characters or more are cut on single spaces into chunks of about 100
	 * characters, each prefixed "[n] ". A 150-character message becomes "[0] …" and "[1] …".
	 * Chunks are inserted at index 0 from last to first, so after insertion "[0]" sits above "[1]"
	 * with the newest message on top. Shorter messages are added unchanged.
	 */
	@Override
	public void log(String tolog) {
		Vector<String> v = new Vector<>();
		if (tolog.length() >= 100) {
			String[] logs = tolog.split("\\ ");
			int line = 0;
			StringBuffer buf = new StringBuffer("[" + (line++) + "] ");
			for (int i = 0; i < logs.length; i++) {
				// A new chunk starts when the current buffer, counting its prefix and the trailing
				// spaces, plus the next word would exceed 100 characters.
				if ((buf.toString().length() + logs[i].length()) > 100) {
					v.addElement(buf.toString());
					buf = new StringBuffer("[" + (line++) + "] ");
				}
				buf.append(logs[i] + " ");
			}
			// Skips adding a last chunk that holds only whitespace.
			if (!buf.toString().trim().equals("")) {
				v.addElement(buf.toString());
			}
		} else {
			v.addElement(tolog);
		}
		int len = v.size();
		int offset = len - 1;
		while (offset >= 0) {
			tolog = v.elementAt(offset);
			// Each chunk also goes to the inherited log, so both logs receive the same pieces.
			super.log(tolog);
			log.add(0, new Timestamp(System.currentTimeMillis()) + ": " + tolog);
			// Keeps at most 64 lines by dropping from the tail, which holds the oldest entries.
			while (log.size() > 64) {
				log.remove(64);
			}
			offset--;
		}
		logModel();
	}

	/**
	 * Rebuilds a one-column table model from the whole vector on each call, rather than updating
	 * rows in place.
	 */
	private void logModel() {
		Object[][] data = new Object[log.size()][1];
		for (int i = 0; i < log.size(); i++) {
			data[i][0] = log.elementAt(i);
		}
		TableModel listModel = new DefaultTableModel(data, new Object[] { "Message ou partie de message" });
		list.setModel(listModel);
	}

	/**
	 * A null server means nothing is running, so only demarrer() is needed; otherwise the service
	 * is stopped first so that two do not run.
	 */
	private void btnStartActionPerformed(ActionEvent evt) {
		if (this.server == null) {
			demarrer();
		} else {
			arreter();
			demarrer();
		}
	}

	/**
	 * Closes the database and stops the service before exiting, so neither is left open when the
	 * JVM ends.
	 */
	private void thisWindowClosing(WindowEvent evt) {
		disconnect();
		arreter();
		Runtime.getRuntime().exit(0);
	}
	
	/**
	 * Only prints a line and never calls the superclass, so disposing the frame leaves it in
	 * place; the process ends through the window listener's exit.
	 */
	public void dispose() {
		System.out.println("dispose");
	}

	/**
	 * Rebuilds the NISS choices from disk, which also refreshes ssins, then selects the entry
	 * equal to the given NISS. With duplicates the last match wins; with no match the model's
	 * default selection stays.
	 */
	public void load(String niss) {
		ComboBoxModel model = getTextNissModel();
		textNiss.setModel(model);
		for (int i = 0; i < model.getSize(); i++) {
			if (model.getElementAt(i).toString().equals(niss)) {
				textNiss.setSelectedIndex(i);
			}
		}
	}
	
	private void btnDelTokenActionPerformed(ActionEvent evt) {
		try {
			// Auto-commit makes the delete permanent at once. checkpoint then persists it; the
			// in-memory token is forgotten too, so care(null, null) signs in anew.
			this.hsqldb.setAutoCommit(true);
			Statement statement = this.hsqldb.createStatement();
			statement.execute("delete from TOKEN");
			statement.close();
			checkpoint();
			token = null;
			care(null, null);
			// Refreshes the icons and swaps which sign-in controls are enabled, now that no token
			// exists.
			this.loadImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extends the inherited refresh. Without a token, certificate sign-in is enabled and the eID
	 * button shows "Nok". With a token, certificate sign-in is disabled and the eID button shows
	 * "Ok".
	 */
	protected void loadImage() {
		super.loadImage();
		if (this.token == null) {
			btnP12.setEnabled(true);
			beidEnable(false);
		} else {
			btnP12.setEnabled(false);
			beidEnable(true);
		}
	}

	private void btnDBConnectActionPerformed(ActionEvent evt) {
		btnStartActionPerformed(null);
		httpsCare();
		disconnect();
		connect();
	}
	
	private void btnTokenActionPerformed(ActionEvent evt) {
		try {
			// TokenParser is given the current token and the tree to fill. A failure is recorded
			// as the service-side stack trace so the StackTrace tab can display it.
			new TokenParser(token, treeToken);
		} catch (Exception e) {
			this.setStackTraceMcn(e);
			e.printStackTrace();
		}
	}

	/**
	 * NISS to p12 file map, replaced each time getTextNissModel runs. For a NISS with several
	 * files it holds the last one listed.
	 */
	private Hashtable<String, File> ssins;

	/**
	 * Returns the first listed file whose name starts with "SSIN=" plus the NISS, or null if none
	 * matches or the directory can't be listed.
	 */
	private File getKeyStore(String niss) {
		File p12 = new File("/iPharma/mycarenet/conf/p12");
		File[] p12s = p12.listFiles();
		for (int i = 0; p12s != null && i < p12s.length; i++) {
			String fn = p12s[i].getName();
			if (fn.startsWith("SSIN=" + niss)) {
				return p12s[i];
			}
		}
		return null;
	}
	
	/**
	 * Builds the NISS choices from the p12 directory and refreshes ssins, which
	 * btnP12ActionPerformed uses to find the keystore for the chosen NISS.
	 */
	private ComboBoxModel getTextNissModel() {
		// Only names longer than 20 characters that start with "SSIN=" and end with ".p12" count.
		// The NISS is the 11 characters after the prefix (indexes 5 to 15), so "SSIN=" followed by
		// 11 digits, an underscore and a name ending in ".p12" yields those 11 digits.
		ssins = new Hashtable<>();
		Vector<String> v = new Vector<>();
		File p12 = new File("/iPharma/mycarenet/conf/p12");
		File[] p12s = p12.listFiles();
		for (int i = 0; p12s != null && i < p12s.length; i++) {
			String fn = p12s[i].getName();
			if ((fn.length() > 20) 
					&& fn.endsWith(".p12") && fn.startsWith("SSIN=") ) {
				String niss = fn.substring(5,16);
				v.addElement(niss);
				ssins.put(niss, p12s[i]);
			}
		}
		return new DefaultComboBoxModel<String>(v);
	}
	
	/**
	 * Does nothing without a selected NISS. A successful httpsCare switches to the first tab.
	 * Whether or not it succeeded, the certificate dates are then read and recorded.
	 */
	private void btnP12ActionPerformed(ActionEvent evt) {
		if (textNiss.getSelectedItem() == null) {
			return;
		}
		String niss = textNiss.getSelectedItem().toString();
		System.out.println("@btnP12ActionPerformed:NISS:" + niss);
		if (httpsCare(0, niss, textPassword.getText(), ssins.get(niss))) {
			tabbedPane.setSelectedIndex(0);
		}
		try {
			File file = getKeyStore(niss);
			String pass = textPassword.getText();
	        // The keystore comes from getKeyStore, not from ssins. A null file or a wrong password
	        // throws into the catch, which stores the exception as the non-service stack trace.
	        X509Certificate x509Certificate = loadCertificat(file, pass);
	        Timestamp notBefore = new Timestamp(x509Certificate.getNotBefore().getTime());
			Timestamp notAfter = new Timestamp(x509Certificate.getNotAfter().getTime());
			// Delete then insert, so REG_NISS holds one row per NISS with the latest dates and
			// VISIBLE reset to 'T', which makes perimes() report it again.
			PreparedStatement statement = this.hsqldb
							.prepareStatement(
								"delete from REG_NISS where NISS = ?");
			statement.setString(1, niss);
			statement.execute();
			statement.close();
			PreparedStatement statement1 = this.hsqldb
							.prepareStatement(
								"insert into REG_NISS " +
									"(NISS, NOT_BEFORE, NOT_AFTER, VISIBLE) " +
									"values " +
									"(?, ?, ?, 'T');");
			statement1.setString(1, niss);
			statement1.setTimestamp(2, notBefore);
			statement1.setTimestamp(3, notAfter);
			statement1.execute();
			statement1.close();
			// Centre of the frame, used to place the expiry warning dialog.
			int xC = this.getBounds().x + this.getBounds().width / 2;
			int yC = this.getBounds().y + this.getBounds().height / 2;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// 28 days in milliseconds. The L suffix makes the product a long: 28 × 86 400 000 = 2
			// 419 200 000, which is above Integer.MAX_VALUE (2 147 483 647) and would overflow as
			// an int.
			Timestamp mois = new Timestamp(System.currentTimeMillis() + 28 * 86400000L);
			// An expired certificate gets a blocking info dialog. One ending within 28 days gets a
			// positioned warning. Otherwise nothing is shown.
			if (notAfter.before(now)) {
				InfoDialog.SHOW(
					"Certificat périmé",
					"Le certificat est périmé...\r\n" +
					"Sa validité courrait de " + notBefore + " à " + notAfter);
			} else if (notAfter.before(mois)) {
				AdvDialog.open(
					"Certificat ancien", 
					"Le certificat va périmer...",
					"de " + notBefore + " à " + notAfter,
					xC, yC);
			}
			// Success clears the stored non-service exception, so the StackTrace tab no longer
			// shows an older failure.
			this.setStackTraceNotMcn(null);
		} catch (Exception e) {
			e.printStackTrace();
			this.setStackTraceNotMcn(e);
		}
	}
	
	@Override
	public void perimes() {
		try {
			Statement statement = this.hsqldb.createStatement();
			ResultSet resultSet = statement.executeQuery(
					"select NISS, NOT_AFTER from REG_NISS where VISIBLE = 'T'");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Timestamp mois = new Timestamp(System.currentTimeMillis() + (28 * 86400000L));
			while (resultSet.next()) {
				Timestamp notAfter = resultSet.getTimestamp("NOT_AFTER");
				String niss = resultSet.getString("NISS");
				if (notAfter.before(now)) {
					log(niss + " : Certificat périmé (" + notAfter + ")");
					// ASK returning false means the user declined future reminders, so that NISS's
					// expired rows are set to 'F' and a checkpoint persists the change. A 'T'
					// answer leaves the row as it is, so it is asked again next time.
					if (!InfoDialog.ASK(
						niss + " : Certificat périmé (" + notAfter + ")",
						"Le certificat lié au NISS " + niss + "\r\n" +
						"est périmé depuis cette date : " + notAfter + "\r\n" +
						"Souhaitez-vous que ce message\r\n" +
						"revienne au prochain démarrage ?"
					)) {
					PreparedStatement preparedStatement = this.hsqldb
							.prepareStatement(
								"update REG_NISS set VISIBLE = ? where NISS = ? and NOT_AFTER < ? ");
						preparedStatement.setString(1, "F");
						preparedStatement.setString(2, niss);
						// The NOT_AFTER < now condition hides only rows that are already expired,
						// so a later insert with new dates for the same NISS is not hidden.
						preparedStatement.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
						preparedStatement.execute();
						preparedStatement.close();
						checkpoint();
					}
				} else if (notAfter.before(mois)) {
					log(niss + " : Certificat bientôt périmé (" + notAfter + ")");
				}
			}
			resultSet.close();
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Calcule la clé de contrôle modulo 97 du numéro APB
	private void textApbKeyReleased(KeyEvent evt) {
		try {
			int i = Integer.parseInt(textApb.getText());
			int mo = 97 - (i % 97);
			if (mo > 9) {
				textModulo.setText("" + mo);
			} else {
				textModulo.setText("0" + mo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			textModulo.setText("Err");
		}
	}

	/**
	 * Chooses the Ok or Nok image family for the eID button's default, pressed and rollover
	 * states.
	 */
	private void beidEnable(boolean enable) {
		String rad = (enable) ? "Ok" : "Nok";
		this.activeBeid.setDefaultImage("tools/img/beid/beid" + rad + "Default.png");
		this.activeBeid.setPressedImage("tools/img/beid/beid" + rad + "Pressed.png");
		this.activeBeid.setRolloverImage("tools/img/beid/beid" + rad + "Rollover.png");		
	}

	/**
	 * Built once on first call. It holds the show button, the save button and the text area that
	 * the save and show handlers write to.
	 */
	private JPanel getPanelStackTrace() {
		if(panelStackTrace == null) {
			panelStackTrace = new JPanel();
			AnchorLayout panelStackTraceLayout = new AnchorLayout();
			panelStackTrace.setLayout(panelStackTraceLayout);
			{
				btnStackTrace = new JButton();
				btnStackTrace.setText("Afficher le stackTrace");
				btnStackTrace.setPreferredSize(new java.awt.Dimension(200, 32));
				panelStackTrace.add(getBtnSaveStack(), new AnchorConstraint(891, 11, 11, 728, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE));
				panelStackTrace.add(getTextStackTrace(), new AnchorConstraint(55, 12, 55, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
				panelStackTrace.add(btnStackTrace, 
						new AnchorConstraint(12, 302, 111, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				{
					btnStackTrace.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnStackTraceActionPerformed(evt);
						}
					});
				}
			}
		}
		return panelStackTrace;
	}

	private JTextArea getTextStackTrace() {
		if(textStackTrace == null) {
			textStackTrace = new JTextArea();
			textStackTrace.setPreferredSize(new java.awt.Dimension(571, 288));
			textStackTrace.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0,0,0), 1));
		}
		return textStackTrace;
	}
	
	private JButton getBtnSaveStack() {
		if(btnSaveStack == null) {
			btnSaveStack = new JButton();
			btnSaveStack.setText("Enregistrer le stackTrace");
			btnSaveStack.setPreferredSize(new java.awt.Dimension(200, 32));
			btnSaveStack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnSaveStackActionPerformed(evt);
				}
			});
		}
		return btnSaveStack;
	}
	
	/**
	 * The service-side exception takes priority over the other one. The text is its class, the
	 * current time, its message, a blank line and the full trace. With neither set, the area is
	 * cleared.
	 */
	private void btnStackTraceActionPerformed(ActionEvent evt) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(outputStream);
			if (this.getStackTraceMcn() != null) {
				printStream.print(this.getStackTraceMcn().getClass().getName() + " at " + new Timestamp(System.currentTimeMillis()) + "\r\n");
				printStream.print(this.getStackTraceMcn().getMessage() + "\r\n\r\n");
				this.getStackTraceMcn().printStackTrace(printStream);
			} else if (this.getStackTraceNotMcn() != null) {
				printStream.print(this.getStackTraceNotMcn().getClass().getName() + " at " + new Timestamp(System.currentTimeMillis()) + "\r\n");
				printStream.print(this.getStackTraceNotMcn().getMessage() + "\r\n\r\n");
				this.getStackTraceNotMcn().printStackTrace(printStream);
			}
			outputStream.close();
			textStackTrace.setText(new String(outputStream.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same text as the show button to a chosen file, replacing any content. With no
	 * stored exception the file is left empty.
	 */
	private void btnSaveStackActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		int ret = chooser.showOpenDialog(null);
		if (ret == JFileChooser.APPROVE_OPTION) {
			try {
				FileOutputStream stream = new FileOutputStream(chooser.getSelectedFile(), false);
				PrintStream printStream = new PrintStream(stream);
				if (this.getStackTraceMcn() != null) {
					printStream.print(this.getStackTraceMcn().getClass().getName() + " at " + new Timestamp(System.currentTimeMillis()) + "\r\n");
					printStream.print(this.getStackTraceMcn().getMessage() + "\r\n\r\n");
					this.getStackTraceMcn().printStackTrace(printStream);
				} else if (this.getStackTraceNotMcn() != null) {
					printStream.print(this.getStackTraceNotMcn().getClass().getName() + " at " + new Timestamp(System.currentTimeMillis()) + "\r\n");
					printStream.print(this.getStackTraceNotMcn().getMessage() + "\r\n\r\n");
					this.getStackTraceNotMcn().printStackTrace(printStream);
				}
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fills the configuration fields from getPharmacyData's fixed indexes, then lists the p12
	 * directory. A directory that can't be listed throws into the catch and leaves the combo box
	 * unchanged.
	 */
	private void btnRafFileActionPerformed(ActionEvent evt) {
		String[] data = this.getPharmacyData();
		textApb.setText(data[PD_APB]);
		textModulo.setText(data[PD_MODULO]);
		txtNissTitu.setText(data[PD_NISS]);
		txtNihiiPharmacy.setText(data[PD_NIHII_PHARMACIE]);
		txtPassNihii.setText(data[PD_PASS]);
		txtInamiTitulaire.setText(data[PD_INAMI]);
		txtNihiiTitulaire.setText(data[PD_NIHII_PHARMACIEN]);
		try {
			File p12 = new File("/iPharma/mycarenet/conf/p12");
			File[] files = p12.listFiles();
			Vector<String> v = new Vector<>();
			for (int i = 0; i < files.length; i++) {
				// Matches any name ending in "p12", with or without a dot before it.
				if (files[i].getName().endsWith("p12")) {
					v.addElement(files[i].getName());
				}
			}
			comboNihii.setModel(new DefaultComboBoxModel<>(v));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * APB and modulo are joined into one value, for example "012345" + "67" → "01234567". The
	 * pharmacy keystore field holds only a file name, which is prefixed with the embedded p12
	 * directory before being passed on.
	 */
	private void btnSauveConfigActionPerformed(ActionEvent evt) { 
		try {
			File modelFile = generateModel();
			String apb_pnihii = textApb.getText().trim() + textModulo.getText().trim();
			String inami_phnihii = txtInamiTitulaire.getText().trim();
			String niss_phssin = txtNissTitu.getText().trim();
			String nihiip = txtNihiiPharmacy.getText().trim();
			String keystore_file = "/veltelio/mycarenet/conf/p12/" + nihiip;
			String kpass = txtPassNihii.getText().trim();
			String smik = txtNihiiTitulaire.getText().trim();
			// The title holder's INAMI and NISS are each passed in two argument positions of
			// buildParams.
			File fParams = buildParams(
					inami_phnihii, kpass, keystore_file, apb_pnihii, 
					smik, inami_phnihii, niss_phssin, niss_phssin, nihiip);
			generateProperties(modelFile, fParams);
			// Ends the process right after the files are written. On any exception the window
			// stays open and only the trace is printed.
			Runtime.getRuntime().exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private JLabel getLblLogoEHealth() {
		if(lblLogoEHealth == null) {
			lblLogoEHealth = new JLabel();
			lblLogoEHealth.setPreferredSize(new java.awt.Dimension(50, 50));
			lblLogoEHealth.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
		}
		return lblLogoEHealth;
	}
	
	/**
	 * The HSQL label shows whether the database is in use. The key icon encodes token state: no
	 * token gives the red key; otherwise the base depends on the _labile, then _recuperation
	 * flags.
	 */
	public void logo() {
		String hsql = (this.isHsql()) ? "hsql.png" : "nohsql.png";
		lblLogoHsql.setIcon(
				new ImageIcon(getClass().getClassLoader().getResource("resources/" + hsql)));
		String rad = "";
		if (token == null) {
			rad = "keyred.png";
		} else {
			if (_labile) {
				rad = "keycert";
			} else if (_recuperation) {
				rad = "keyrecycle";
			} else {
				rad = "keygreen";
			}
			long now = System.currentTimeMillis();
			long fin = this.fin.getTime();
			long delta = fin - now;
			// Digits are appended cumulatively as the end time nears. With 90 minutes left, delta
			// is under 3 h and under 2 h but not under 1 h, so the name becomes "keygreen32.png".
			// With 30 minutes left it becomes "keygreen321.png".
			if (delta > 0) {
				if (delta < 3 * 3600 * 1000) {
					rad += "3";
				}
				if (delta < 2 * 3600 * 1000) {
					rad += "2";
				}
				if (delta < 1 * 3600 * 1000) {
					rad += "1";
				}
			}
			rad += ".png";
			// These overrides come last, so an expired session always shows the timeout icon, even
			// when _err200018 is set.
			if (_err200018) {
				rad = "keystop.png";
			}
			if (now > fin) {
				rad =  "keytimout.png";
			}
		}
		try {
			lblLogoEHealth.setIcon(
				new ImageIcon(getClass().getClassLoader().getResource("resources/" + rad)));
		} catch (Exception e) {
			// A missing or unloadable icon is reported in the on-screen log with its file name,
			// and the previous icon stays.
			e.printStackTrace();
			log("ICO:" + rad + "/" + e.getClass().getName() + " " + e.getMessage());
		}
	}

	private void textPasswordKeyReleased(KeyEvent evt) {
		// KeyEvent.VK_ENTER is 10; code 13 (carriage return) is accepted as well.
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER) 
				|| (evt.getKeyCode() == 13)) {
			btnP12ActionPerformed(null);
		}
	}

	private JLabel getLabelNISS() {
		if(labelNISS == null) {
			labelNISS = new JLabel();
			labelNISS.setText("NISS du prestataire");
			labelNISS.setPreferredSize(new java.awt.Dimension(430, 15));
		}
		return labelNISS;
	}
	
	/**
	 * Case-insensitive comparison against a fixed value; the configuration tabs are visible only
	 * while the field matches it.
	 */
	private void txtMdpKeyReleased(KeyEvent evt) {
		boolean oke = (new String(txtMdp.getPassword())).equalsIgnoreCase(
							"PASSWORD_PLACEHOLDER");
		tabbedFileConf.setVisible(oke);
	}

	private void btnVpnActionPerformed(ActionEvent evt) {
		// The button stays enabled only while demarrerVpn reports that it has not started.
		boolean done = demarrerVpn(txtVpn.getText());
		btnVpn.setEnabled(!done);
	}
	
	/**
	 * Reads the current parameter file and returns values at the PD_* indexes. If that file is
	 * absent it falls back to the older properties format. A read failure returns an array of
	 * nulls.
	 */
	public String[] getPharmacyData() {
		File params = new File("/velteLio/mycarenet/conf/connector-client.params");
		if (!params.exists()) {
			return getOldPharmacyData();
		}
		String[] data = new String[PD_COUNT];
		try {
			FileInputStream inStream = new FileInputStream(params);
			Properties properties = new Properties();
			properties.load(inStream);
			inStream.close();
			String apbModulo = properties.getProperty("PNIHII");
			if (apbModulo == null) {
				apbModulo = "";
			}
			// PNIHII is left-padded with zeros to 8 characters, then split into 6 APB digits and 2
			// modulo digits. "1234567" becomes "01234567", giving APB "012345" and modulo "67".
			// Characters past the eighth are ignored.
			while (apbModulo.length() < 8) {
				apbModulo = "0" + apbModulo;
			}
			data[PD_APB] = apbModulo.substring(0, 6);
			data[PD_MODULO] = apbModulo.substring(6,8);
			// PHSSIN is tried first, then UINSS; if both are absent the NISS slot stays null.
			String nissTitu = properties.getProperty("PHSSIN");
			if (nissTitu == null) {
				nissTitu = properties.getProperty("UINSS");
			}
			data[PD_NISS] = nissTitu;
			// KFILE is tried, then NIHIIP, then the "*.p12" placeholder.
			String kf = properties.getProperty("KFILE");
			if (kf == null) {
				kf = properties.getProperty("NIHIIP");
			}
			if (kf == null) {
				kf = "*.p12";
			}
			// The 29-character directory prefix is stripped so the field holds only the file name.
			// Values in any other location are kept as they are.
			if (kf.startsWith("/veltelio/mycarenet/conf/p12/")) {
				kf = kf.substring(29);
			}
			data[PD_NIHII_PHARMACIE] = kf;
			String np = properties.getProperty("SMIK");
			if (np == null) {
				np = "*.p12";
			}
			if (np.startsWith("/veltelio/mycarenet/conf/p12/")) {
				np = np.substring(29);
			}
			data[PD_NIHII_PHARMACIEN] = np;
			String pas = properties.getProperty("KPASS");
			if (pas == null) {
				pas = "";
			}
			data[PD_PASS] = pas;
			// PHNIHII is tried, then UNIHII, and finally an empty string, so this slot is never
			// null on the success path.
			String ami = properties.getProperty("PHNIHII");
			if (ami == null) {
				ami = properties.getProperty("UNIHII");
			}
			if (ami == null) {
				ami = "";
			}
			data[PD_INAMI] = ami;
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;		
	}
	
	/**
	 * Same layout as getPharmacyData but from the older key names. Unlike the newer reader, the
	 * INAMI slot can stay null when neither key exists. A missing file leaves every slot null.
	 */
	public String[] getOldPharmacyData() {
		String[] data = new String[PD_COUNT];
		try {
			InputStream inStream = new FileInputStream(
					new File("/velteLio/mycarenet/conf/connector-client.properties"));
			Properties properties = new Properties();
			properties.load(inStream);
			inStream.close();
			String apbModulo = properties.getProperty("pharmacy.nihii");
			if (apbModulo == null) {
				apbModulo = "";
			}
			while (apbModulo.length() < 8) {
				apbModulo = "0" + apbModulo;
			}
			data[PD_APB] = apbModulo.substring(0, 6);
			data[PD_MODULO] = apbModulo.substring(6,8);
			String nissTitu = properties.getProperty("user.inss");
			if (nissTitu == null) {
				nissTitu = properties.getProperty("pharmacy-holder.ssin");
			}
			data[PD_NISS] = nissTitu;
			// Three keystore keys are tried in order. The default holds the full directory path,
			// so the stripping below reduces it to "*.p12", just like the newer reader.
			String kf = properties.getProperty("KEYSTORE_FILE");
			if (kf == null) {
				kf = properties.getProperty("sessionmanager.encryption.keystore");
			}
			if (kf == null) {
				kf = properties.getProperty("sessionmanager.holderofkey.keystore");
			}
			if (kf == null) {
				kf = "/veltelio/mycarenet/conf/p12/*.p12";
			}
			if (kf.startsWith("/veltelio/mycarenet/conf/p12/")) {
				kf = kf.substring(29);
			}
			data[PD_NIHII_PHARMACIE] = kf;
			String np = properties.getProperty("sessionmanager.identification.keystore");
			if (np == null) {
				np = "/veltelio/mycarenet/conf/p12/*.p12";
			}
			if (np.startsWith("/veltelio/mycarenet/conf/p12/")) {
				np = np.substring(29);
			}
			data[PD_NIHII_PHARMACIEN] = np;
			String pas = properties.getProperty("KEYSTORE_PASSWORD");
			if (pas == null) {
				pas = "";
			}
			data[PD_PASS] = pas;
			String ami = properties.getProperty("user.nihii");
			if (ami == null) {
				ami = properties.getProperty("pharmacy-holder.nihii");
			}
			data[PD_INAMI] = ami;
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;		
	}
	
	/**
	 * Lists every name containing "p12" anywhere in the embedded certificate directory. An
	 * unreadable directory yields an empty list.
	 */
	private void btnListeCertificatsActionPerformed(ActionEvent evt) {
		File file = new File("/veltelio/mycarenet/conf/p12");
		File[] files = file.listFiles();
		Vector<String> v = new Vector<>();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().contains("p12")) {
				v.addElement(files[i].getName());
			}
		}
		cbbListeCertif.setModel(new DefaultComboBoxModel<>(v));
	}
	
	/**
	 * Cancelling the dialog clears the path and disarms the test button through analyse(null).
	 */
	private void btnChargerActionPerformed(ActionEvent e) {
		JFileChooser dialog = new JFileChooser();
		if (dialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = dialog.getSelectedFile();
			txtFileName.setText(file.toString());
			analyse(file);
		} else {
			txtFileName.setText("");
			analyse(null);
		}
	}
	
	/**
	 * File last chosen for testing; read by btnTesterActionPerformed and set only by analyse.
	 */
	private File fileP12;

	/**
	 * Enables the test button only when a file is set and the password field is not blank. It
	 * always stores the file, including null.
	 */
	private void analyse(File file) {
		boolean is = (file != null);
		boolean mdp = !txtMotDePasseTest.getText().trim().equals("");
		btnTester.setEnabled(is && mdp);
		this.fileP12 = file;
	}
	
	/**
	 * Shows validity dates, the serial number in hexadecimal, subject, issuer and signature
	 * algorithm. A wrong password, a null file or a subject that is not an X500Name throws into
	 * the catch and leaves the previous text.
	 */
	private void btnTesterActionPerformed(ActionEvent evt) {
		try {
	        X509Certificate x509Certificate = loadCertificat(fileP12, txtMotDePasseTest.getText());
			StringBuffer buf = new StringBuffer();
			buf.append("Not Before: " + new Timestamp(x509Certificate.getNotBefore().getTime()) + "\r\n");
			buf.append("Not After: " + new Timestamp(x509Certificate.getNotAfter().getTime()) + "\r\n");
			buf.append("Serial Number: " + x509Certificate.getSerialNumber().toString(16) + "\r\n");
			X500Name principal = (X500Name) x509Certificate.getSubjectDN();
			buf.append("Subject DN / Name : " + principal.getName() + "\r\n");
			buf.append("Issuer DN: " + x509Certificate.getIssuerDN() + "\r\n");
			buf.append("Sig Alg Name: " + x509Certificate.getSigAlgName() + "\r\n");
			System.out.println(buf.toString());
			textAnalyse.setText(buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private JTextField getTxtCertificatSysteme() {
		if(txtCertificatSysteme == null) {
			txtCertificatSysteme = new JTextField();
			txtCertificatSysteme.setText("Pas de certificat système");
			txtCertificatSysteme.setPreferredSize(new java.awt.Dimension(541, 23));
		}
		return txtCertificatSysteme;
	}
	
	private JTextField getTxtCertificatPharmacien() {
		if(txtCertificatPharmacien == null) {
			txtCertificatPharmacien = new JTextField();
			txtCertificatPharmacien.setText("Pas de certificat pharmacien");
			txtCertificatPharmacien.setPreferredSize(new java.awt.Dimension(541, 23));
		}
		return txtCertificatPharmacien;
	}

	@Override
	public String[] setCertificat(File file, String password, boolean systeme) {
		try {
			Timestamp now = null;
			Timestamp notBefore = null;
			Timestamp notAfter = null;
			JTextField txt = (systeme) ? txtCertificatSysteme : txtCertificatPharmacien;
			String texte = (systeme) ? "Certificat Système : " : "Certificat Pharmacien : ";
			// A null file means the session token is reused, so the status becomes "not
			// applicable" on a white background.
			if (file == null) {
				txt.setText(texte + "Sans objet : réutilisation du Token");
				txt.setBackground(new java.awt.Color(255,255,255));
				return null;
			}
			X509Certificate x509Certificate = loadCertificat(file, password);
			try {
				Principal principal = x509Certificate.getSubjectDN();
				if (principal instanceof X500Name) {
					X500Name x500name = (X500Name) principal;
					String name = (systeme) ? "de la Pharmacie" : "du Pharmacien";
					// The display name is the fourth attribute of the subject. With fewer than
					// four attributes, the exception is printed and the generic label is kept.
					java.util.List<AVA> la = x500name.allAvas();
					AVA ava = la.get(3);
			    	name = "de " + ava.getValueString();
			    	texte = "Certificat " + name + " : ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			now = Tempora.now();
			notBefore = new Timestamp(x509Certificate.getNotBefore().getTime());
			notAfter = new Timestamp(x509Certificate.getNotAfter().getTime());
			// Checks run in order: not yet valid (pink), expired (red), ending before the point
			// returned by Tempora.dansUnMois (pink), otherwise valid (green).
			if (now.before(notBefore)) {
				txt.setText(texte + "Pas encore valable (" + Tempora._aaaa_mm_jj_hh_mm(notBefore) + ")");
				txt.setBackground(new java.awt.Color(255,192,192));
				return null;
			}
			if (now.after(notAfter)) {
				txt.setText(texte + "Périmé (" + Tempora._aaaa_mm_jj_hh_mm(notAfter) + ")");
				txt.setBackground(new java.awt.Color(255,128,128));
				return null;
			}
			Timestamp moisProchain = Tempora.dansUnMois();
			if (moisProchain.after(notAfter)) {
				txt.setText(texte + "Valide mais bientot périmé (" + Tempora._aaaa_mm_jj_hh_mm(notAfter) + ")");
				txt.setBackground(new java.awt.Color(255,192,192));
				return null;
			}
			txt.setText(texte + "Valide jusque " + Tempora._aaaa_mm_jj_hh_mm(notAfter));
			txt.setBackground(new java.awt.Color(192,255,192));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Marks the chosen certificate field as currently unused with a grey background.
	 */
	public void setInutileCertificat(boolean systeme) {
		try {
			JTextField txt = (systeme) ? txtCertificatSysteme : txtCertificatPharmacien;
			String texte = (systeme) ? "Certificat Système : " : "Certificat pharmacien : ";
			txt.setText(texte + "Sans objet actuellement");
			txt.setBackground(new java.awt.Color(192,192,192));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
