/*
 * Stand-in for the eHealth connector's WsConsentSessionServiceFactory: gives the consent registry
 * that stands in for the hub's consent service (see ConsentRegistry).
 */
package be.ehealth.businessconnector.wsconsent.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class WsConsentSessionServiceFactory {

	public static WsConsentService getWsConsentService() throws TechnicalConnectorException {
		return new ConsentRegistry();
	}
}
