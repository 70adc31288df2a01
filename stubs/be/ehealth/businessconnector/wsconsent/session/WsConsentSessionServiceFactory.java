/*
 * Stand-in for the eHealth connector's WsConsentSessionServiceFactory (SKELETON, to be written).
 */
package be.ehealth.businessconnector.wsconsent.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class WsConsentSessionServiceFactory {

	public static WsConsentService getWsConsentService() throws TechnicalConnectorException {
		throw new TechnicalConnectorException("TODO");
	}
}
