/*
 * Starts the application through its own main once per JVM and queries its HTTP listener on port
 * 27562. demarrer runs installer only while MyCareNetAbstract.INSTANCE is null, so later tests
 * share the first frame, token and database. The SecurityManager from installer turns an exit
 * requested by application code into a SecurityException and records the status in sortie. The
 * other helpers write files, make keystores with keytool, capture standard output and poll with a
 * 30-second limit.
 */
package org.veltelio.forms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.veltelio.tools.Assertion;

/**
 * Banc d'essai : installe une configuration et ses keystores, démarre le programme comme main le
 * fait (une fois par JVM de test) et l'interroge en HTTP. Runtime.exit appelé par le programme est
 * refusé (SecurityException) et son code est gardé dans sortie.
 */
public final class Pont {

	public static final String P12 = "/veltelio/mycarenet/conf/p12/";
	public static final String SYSTEME = "NIHII=12345625.p12";
	public static final String PRESTATAIRE = "SSIN=12345678901_A.p12";
	public static final String NISS = "12345678901";
	public static final String PASS = "secret123";

	/**
	 * Null until checkExit refuses an exit; volatile because a program thread sets it while the
	 * test thread polls it.
	 */
	public static volatile Integer sortie;

	private Pont() {
	}

	public static synchronized MyCareNetFrame demarrer() throws Exception {
		if (MyCareNetAbstract.INSTANCE == null) {
			installer();
			MyCareNetFrame.main(new String[0]);
			// Waits until the instance exists and holds a token, failing after 30 seconds.
			attendre(() -> MyCareNetAbstract.INSTANCE != null && MyCareNetAbstract.INSTANCE.getToken() != null);
		}
		return (MyCareNetFrame) MyCareNetAbstract.INSTANCE;
	}

	private static void installer() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// The exit is refused only when some stack frame is an org.veltelio. class outside
				// Pont; the Pont prefix also skips this anonymous class, whose own frame is always
				// on the stack. Exits without such a frame go through.
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().startsWith("org.veltelio.") && !e.getClassName().startsWith(Pont.class.getName())) {
						sortie = status;
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
		// The stubs.dir property must be set, since new File(null) throws NullPointerException.
		vider(new File("/veltelio/mycarenet/hypersql"));
		vider(new File(P12));
		vider(new File(System.getProperty("stubs.dir")));
		new File("/veltelio/mycarenet/mcnboot.xml").delete();
		new File("/veltelio/mycarenet/mcnboot.inf").delete();
		new File("/veltelio/mycarenet/conf/connector-client.model").delete();
		new File("/veltelio/mycarenet/conf/connector-client.properties").delete();
		keystore(SYSTEME, "CN=Pharmacie Exemple, OU=Pharma, O=Exemple, L=Liege, ST=Liege, C=BE");
		keystore(PRESTATAIRE, "CN=Jean Dupont, OU=Pharma, O=Exemple, L=Liege, ST=Liege, C=BE");
		ecrire("/veltelio/mycarenet/conf/connector-client.params", "PHNIHII=12345678901\nKPASS=" + PASS
				+ "\nKFILE=" + P12 + SYSTEME + "\nPNIHII=12345625\nSMIK=" + PRESTATAIRE
				+ "\nUNIHII=12345678901\nPHSSIN=" + NISS + "\nUINSS=" + NISS + "\nNIHIIP=" + SYSTEME + "\n");
	}

	/** Un p12 avec l'alias authentication ; extra : d'autres options de keytool (-startdate...). */
	public static void keystore(String nom, String dname, String... extra) throws Exception {
		// keytool -genkeypair fails if the alias already exists, so an old file is removed first.
		new File(P12 + nom).delete();
		String[] base = { System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"authentication", "-keyalg", "RSA", "-keysize", "2048", "-dname", dname, "-storetype", "PKCS12",
				"-keystore", P12 + nom, "-storepass", PASS, "-keypass", PASS };
		// extra follows the 18 base arguments; two extra options give a 20-entry cmd with the
		// extras at indices 18 and 19.
		String[] cmd = new String[base.length + extra.length];
		System.arraycopy(base, 0, cmd, 0, base.length);
		System.arraycopy(extra, 0, cmd, base.length, extra.length);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("keytool " + nom);
		}
	}

	/**
	 * Depth first, since File.delete fails on a non-empty directory; dir itself is kept, and
	 * listFiles returning null for a plain file or missing path ends the recursion.
	 */
	public static void vider(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			vider(files[i]);
			files[i].delete();
		}
	}

	public static void ecrire(String path, String contenu) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(contenu.getBytes("UTF-8"));
		}
	}

	/** GET sur 127.0.0.1:27562 ; chemin avec sa requête. */
	public static String get(String chemin) throws Exception {
		return get("127.0.0.1", chemin);
	}

	/**
	 * getInputStream throws for a status of 400 or more, so statut is used for errors; ISO-8859-1
	 * decodes any byte sequence without loss.
	 */
	public static String get(String hote, String chemin) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + hote + ":27562" + chemin)
				.openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	/** Le code HTTP d'un GET sur 127.0.0.1:27562. */
	public static int statut(String chemin) throws Exception {
		return ((HttpURLConnection) new URL("http://127.0.0.1:27562" + chemin).openConnection()).getResponseCode();
	}

	/** Rend au programme, en mémoire et dans sa base, le token qu'unregister lui a fait oublier. */
	public static void reprendre(MyCareNetFrame f, String token) throws Exception {
		f.token = token;
		f.register(new Assertion(token));
	}

	/** Ce que l'action écrit sur la sortie standard. */
	public static String sortieStandard(Callable<?> action) throws Exception {
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is replaced JVM-wide, so output from other threads during the call is
		// captured too.
		System.setOut(new PrintStream(octets, true));
		try {
			action.call();
		} finally {
			System.setOut(out);
		}
		return octets.toString();
	}

	/** L'ID de l'assertion : le journal coupe les longs messages aux espaces, pas dans un mot. */
	public static String identifiant(String token) {
		// The greedy .* keeps the last ' ID="..."' match, e.g. '<Assertion ID="_a1" x="y">' gives
		// _a1; without a match the token comes back whole.
		return token.replaceAll("(?s).* ID=\"([^\"]+)\".*", "$1");
	}

	public static void attendre(BooleanSupplier condition) throws Exception {
		long fin = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("délai dépassé");
			}
			Thread.sleep(50);
		}
	}

	public static void surEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
