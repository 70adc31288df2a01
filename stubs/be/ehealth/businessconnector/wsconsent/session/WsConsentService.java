/*
 * Stand-in for the eHealth connector's WsConsentService (served by no registry).
 */
package be.ehealth.businessconnector.wsconsent.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentResponse;

public interface WsConsentService {

	PutPatientConsentResponse putPatientConsent(PutPatientConsentRequest request) throws TechnicalConnectorException;

	GetPatientConsentResponse getPatientConsent(GetPatientConsentRequest request) throws TechnicalConnectorException;

	RevokePatientConsentResponse revokePatientConsent(RevokePatientConsentRequest request)
			throws TechnicalConnectorException;
}
