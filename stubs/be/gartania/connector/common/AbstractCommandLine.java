/*
 * Stand-in for the connector library's AbstractCommandLine (served by no registry): the common
 * module of a command line, from -Dconfig=<properties file>, with the session of
 * -Dsession=<token file> loaded when given.
 */
package be.gartania.connector.common;

import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class AbstractCommandLine {

	protected static CommonIntegrationModuleImpl getCommonModule() throws Exception {
		String config = System.getProperty("config");
		if (config == null) {
			return null;
		}
		CommonIntegrationModuleImpl module = new CommonIntegrationModuleImpl(config);
		String session = System.getProperty("session");
		if (session != null) {
			module.loadSession(new String(Files.readAllBytes(Paths.get(session)), "UTF-8"));
		}
		return module;
	}
}
