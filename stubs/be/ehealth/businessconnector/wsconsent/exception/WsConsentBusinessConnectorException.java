/*
 * Stand-in for the eHealth connector's WsConsentBusinessConnectorException (served by no registry).
 */
package be.ehealth.businessconnector.wsconsent.exception;

import be.ehealth.technicalconnector.exception.ConnectorException;

public class WsConsentBusinessConnectorException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public WsConsentBusinessConnectorException(String message) {
		super(message);
	}
}
