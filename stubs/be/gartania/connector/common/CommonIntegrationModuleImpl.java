/*
 * Stand-in for the connector library's CommonIntegrationModuleImpl (a sign-in service, not
 * rebuilt): reads the connector properties file and signs in by opening the keystores locally.
 * createSession (eID) needs the system keystore given by setSystemKeystoreProperties,
 * createFallbackSession the p12 named by sessionmanager.identification.keystore; each must open
 * with its password and hold the alias "authentication". A bare file name is looked up in the
 * keystore folder: the one given to setSystemKeystoreProperties, else that of KEYSTORE_FILE.
 */
package be.gartania.connector.common;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.PropertyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

public class CommonIntegrationModuleImpl implements CommonIntegrationModule, RequestorProvider {

	private final Properties properties = new Properties();
	private String keystorePassword;
	private String keystorePath;
	private String keystoreDirectory;
	private String keystoreSsin;

	public CommonIntegrationModuleImpl(String propertiesPath) throws IntegrationModuleException {
		try (InputStream in = new FileInputStream(propertiesPath)) {
			properties.load(in);
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot read " + propertiesPath + ": " + e.getMessage(), e);
		}
		PropertyHandler.setInstance(new PropertyHandler(properties));
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public void setSystemKeystoreProperties(String password, String path, String directory, String ssin) {
		this.keystorePassword = password;
		this.keystorePath = path;
		this.keystoreDirectory = directory;
		this.keystoreSsin = ssin;
	}

	/** eID sign-in, with the system keystore. */
	public String createSession() throws IntegrationModuleException {
		openKeystore(keystorePath, keystorePassword);
		return Session.issue(keystoreSsin);
	}

	/** Sign-in by the care provider's certificate. */
	public String createFallbackSession(String niss, String password) throws IntegrationModuleException {
		openKeystore(properties.getProperty("sessionmanager.identification.keystore"), password);
		return Session.issue(niss);
	}

	private void openKeystore(String path, String password) throws IntegrationModuleException {
		try {
			File file = new File(String.valueOf(path));
			if (!file.isAbsolute()) {
				String dir = keystoreDirectory != null ? keystoreDirectory
						: new File(String.valueOf(properties.getProperty("KEYSTORE_FILE"))).getParent();
				file = new File(dir, file.getPath());
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keyStore.load(in, String.valueOf(password).toCharArray());
			}
			if (!keyStore.containsAlias("authentication")) {
				throw new IntegrationModuleException("No alias authentication in " + file);
			}
		} catch (IntegrationModuleException e) {
			throw e;
		} catch (Exception e) {
			throw new IntegrationModuleException("Keystore " + path + ": " + e.getMessage(), e);
		}
	}

	public void loadSession(String token) throws IntegrationModuleException {
		Session.load(token);
	}

	public void unloadSession() {
		Session.unload();
	}

	public boolean hasValidSession() {
		return Session.isValid();
	}

	public PropertyHandler getPropertyHandler() {
		return new PropertyHandler(properties);
	}
}
