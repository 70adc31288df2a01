/*
 * Stand-in for the eHealth connector's TechnicalConnectorException (served by no registry).
 */
package be.ehealth.technicalconnector.exception;

public class TechnicalConnectorException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public TechnicalConnectorException(String message) {
		super(message);
	}

	public TechnicalConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
