/*
 * Stand-in for the eHealth connector's ConnectorException (served by no registry).
 */
package be.ehealth.technicalconnector.exception;

public class ConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
