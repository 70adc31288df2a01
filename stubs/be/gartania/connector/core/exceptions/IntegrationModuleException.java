/*
 * Stand-in for the connector library's IntegrationModuleException (served by no registry).
 */
package be.gartania.connector.core.exceptions;

public class IntegrationModuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public IntegrationModuleException(String message) {
		super(message);
	}

	public IntegrationModuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
