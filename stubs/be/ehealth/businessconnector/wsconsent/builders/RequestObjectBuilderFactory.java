/*
 * Stand-in for the eHealth connector's wsconsent RequestObjectBuilderFactory (SKELETON, to be written).
 */
package be.ehealth.businessconnector.wsconsent.builders;

import be.ehealth.businessconnector.wsconsent.exception.WsConsentBusinessConnectorException;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.hubservices.core.v2.AuthorWithPatientType;
import be.fgov.ehealth.hubservices.core.v2.ConsentType;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.PatientIdType;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.SelectGetPatientConsentType;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;

import java.util.List;

import org.joda.time.DateTime;

public class RequestObjectBuilderFactory {

	public static PatientInfoBuilder getPatientInfoBuilder() {
		return new PatientInfoBuilder();
	}

	public static AuthorBuilder getAuthorBuilder() {
		return new AuthorBuilder();
	}

	public static ConsentBuilder getConsentBuilder() {
		return new ConsentBuilder();
	}

	public static RequestObjectBuilder getRequestObjectBuilder() {
		return new RequestObjectBuilder();
	}

	public static class PatientInfoBuilder {
		public PatientIdType readFromEidCard() throws TechnicalConnectorException {
			throw new TechnicalConnectorException("TODO");
		}
	}

	public static class AuthorBuilder {
		public AuthorWithPatientType createAuthor() throws TechnicalConnectorException,
				WsConsentBusinessConnectorException, InstantiationException {
			throw new TechnicalConnectorException("TODO");
		}
	}

	public static class ConsentBuilder {
		public SelectGetPatientConsentType createSelectGetPatientConsent(PatientIdType patient,
				List<CDCONSENT> consents) {
			return null;
		}

		public ConsentType createNewConsent(PatientIdType patient, List<CDCONSENT> consents, DateTime signDate,
				AuthorWithPatientType author) {
			return null;
		}
	}

	public static class RequestObjectBuilder {
		public GetPatientConsentRequest createGetRequest(AuthorWithPatientType author,
				SelectGetPatientConsentType select) {
			return null;
		}

		public PutPatientConsentRequest createPutRequest(AuthorWithPatientType author, ConsentType consent) {
			return null;
		}

		public RevokePatientConsentRequest createRevokeRequest(AuthorWithPatientType author, ConsentType consent) {
			return null;
		}
	}
}
