/*
 * Stand-in for the eHealth connector's wsconsent RequestObjectBuilderFactory and its builders: they
 * build the consent requests from their arguments. The author is the care provider of the current
 * session (its SSIN) with the settings user.nihii and main.kmehr.quality. The eID card reader (a
 * device, plain stand-in) reads the card "in the reader" from eid/card.properties in the stubs
 * folder: inss, cardno, firstname, familyname.
 */
package be.ehealth.businessconnector.wsconsent.builders;

import be.ehealth.business.kmehrcommons.HcPartyUtil;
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
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENTschemes;
import be.gartania.connector.common.Session;
import be.gartania.connector.core.utils.PropertyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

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
			File file = new File(Session.dir("eid"), "card.properties");
			Properties card = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				card.load(in);
			} catch (Exception e) {
				throw new TechnicalConnectorException("No eID card in the reader (" + file + ")", e);
			}
			PatientIdType patient = new PatientIdType();
			// A key absent from card.properties leaves that id value or name null, since nothing
			// here checks the values read.
			patient.getIds().add(id(IDPATIENTschemes.INSS, card.getProperty("inss")));
			patient.getIds().add(id(IDPATIENTschemes.EID_CARDNO, card.getProperty("cardno")));
			patient.setFirstname(card.getProperty("firstname"));
			patient.setFamilyname(card.getProperty("familyname"));
			return patient;
		}

		private static IDPATIENT id(IDPATIENTschemes scheme, String value) {
			IDPATIENT id = new IDPATIENT();
			id.setS(scheme);
			id.setSV("1.0");
			id.setValue(value);
			return id;
		}
	}

	public static class AuthorBuilder {
		public AuthorWithPatientType createAuthor() throws TechnicalConnectorException,
				WsConsentBusinessConnectorException, InstantiationException {
			String ssin = Session.requireTechnical();
			AuthorWithPatientType author = new AuthorWithPatientType();
			author.getHcparties().add(HcPartyUtil.createProfessionalParty(ssin,
					PropertyHandler.getInstance().getProperty("user.nihii"),
					PropertyHandler.getInstance().getProperty("main.kmehr.quality")));
			return author;
		}
	}

	public static class ConsentBuilder {
		public SelectGetPatientConsentType createSelectGetPatientConsent(PatientIdType patient,
				List<CDCONSENT> consents) {
			SelectGetPatientConsentType select = new SelectGetPatientConsentType();
			select.setPatient(patient);
			select.getCds().addAll(consents);
			return select;
		}

		public ConsentType createNewConsent(PatientIdType patient, List<CDCONSENT> consents, DateTime signDate,
				AuthorWithPatientType author) {
			ConsentType consent = new ConsentType();
			consent.setPatient(patient);
			consent.getCds().addAll(consents);
			consent.setSigndate(signDate);
			consent.setAuthor(author);
			return consent;
		}
	}

	public static class RequestObjectBuilder {
		public GetPatientConsentRequest createGetRequest(AuthorWithPatientType author,
				SelectGetPatientConsentType select) {
			GetPatientConsentRequest request = new GetPatientConsentRequest();
			request.setAuthor(author);
			request.setSelect(select);
			return request;
		}

		public PutPatientConsentRequest createPutRequest(AuthorWithPatientType author, ConsentType consent) {
			PutPatientConsentRequest request = new PutPatientConsentRequest();
			request.setAuthor(author);
			request.setConsent(consent);
			return request;
		}

		public RevokePatientConsentRequest createRevokeRequest(AuthorWithPatientType author, ConsentType consent) {
			RevokePatientConsentRequest request = new RevokePatientConsentRequest();
			request.setAuthor(author);
			request.setConsent(consent);
			return request;
		}
	}
}
