/*
 * Stand-in for the connector library's PropertyHandler (served by no registry): answers from the
 * properties file that the last CommonIntegrationModuleImpl read.
 */
package be.gartania.connector.core.utils;

import java.util.Properties;

public class PropertyHandler {

	private static PropertyHandler instance = new PropertyHandler(new Properties());

	private final Properties properties;

	public PropertyHandler(Properties properties) {
		this.properties = properties;
	}

	public static PropertyHandler getInstance() {
		return instance;
	}

	public static void setInstance(PropertyHandler handler) {
		instance = handler;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
