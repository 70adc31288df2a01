/*
 * Stand-in for the hub's consent service behind WsConsentService (a server, small working
 * replacement): the consents are kept in consent/registry.xml in the stubs folder, a <registry>
 * of <consent> elements as ConsentType prints them. A patient is known by his INSS. A put records
 * the request's consent unless one of its codes is still in force for the patient; a get returns
 * the patient's consents in force having one of the selected codes (all, with none selected); a
 * revoke writes the request's revoke date (else now) on the patient's consents in force having one
 * of its codes. The acknowledge tells whether it succeeded. Each call needs a current session.
 */
package be.ehealth.businessconnector.wsconsent.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.hubservices.core.v2.AcknowledgeType;
import be.fgov.ehealth.hubservices.core.v2.ConsentType;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.PatientIdType;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentResponse;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENTschemes;
import be.gartania.connector.common.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.DateTime;

public class ConsentRegistry implements WsConsentService {

	private static final Object LOCK = new Object();

	@XmlRootElement(name = "registry")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Registry {
		private List<ConsentType> consent = new ArrayList<ConsentType>();
	}

	public PutPatientConsentResponse putPatientConsent(PutPatientConsentRequest request)
			throws TechnicalConnectorException {
		synchronized (LOCK) {
			Registry registry = read();
			ConsentType consent = request.getConsent();
			String error = check(consent);
			if (error == null && !inForce(registry, inss(consent.getPatient()), consent.getCds()).isEmpty()) {
				error = "A consent is already in force for patient " + inss(consent.getPatient());
			}
			if (error == null) {
				if (consent.getAuthor() == null) {
					consent.setAuthor(request.getAuthor());
				}
				registry.consent.add(consent);
				write(registry);
			}
			PutPatientConsentResponse response = new PutPatientConsentResponse();
			response.setAcknowledge(acknowledge(error));
			return response;
		}
	}

	public GetPatientConsentResponse getPatientConsent(GetPatientConsentRequest request)
			throws TechnicalConnectorException {
		synchronized (LOCK) {
			Registry registry = read();
			GetPatientConsentResponse response = new GetPatientConsentResponse();
			String inss = request.getSelect() == null ? null : inss(request.getSelect().getPatient());
			if (inss != null) {
				response.getConsents().addAll(inForce(registry, inss, request.getSelect().getCds()));
			}
			response.setAcknowledge(acknowledge(inss == null ? "No patient INSS" : null));
			return response;
		}
	}

	public RevokePatientConsentResponse revokePatientConsent(RevokePatientConsentRequest request)
			throws TechnicalConnectorException {
		synchronized (LOCK) {
			Registry registry = read();
			ConsentType consent = request.getConsent();
			String error = check(consent);
			if (error == null) {
				List<ConsentType> found = inForce(registry, inss(consent.getPatient()), consent.getCds());
				for (ConsentType c : found) {
					c.setRevokedate(consent.getRevokedate() != null ? consent.getRevokedate() : new DateTime());
				}
				if (found.isEmpty()) {
					error = "No consent in force to revoke for patient " + inss(consent.getPatient());
				} else {
					write(registry);
				}
			}
			RevokePatientConsentResponse response = new RevokePatientConsentResponse();
			response.setAcknowledge(acknowledge(error));
			return response;
		}
	}

	private static String check(ConsentType consent) {
		if (consent == null || inss(consent.getPatient()) == null) {
			return "No patient INSS";
		}
		return consent.getCds().isEmpty() ? "No consent code" : null;
	}

	private static String inss(PatientIdType patient) {
		for (int i = 0; patient != null && i < patient.getIds().size(); i++) {
			IDPATIENT id = patient.getIds().get(i);
			if (id.getS() == IDPATIENTschemes.INSS && id.getValue() != null) {
				return id.getValue();
			}
		}
		return null;
	}

	/** The patient's consents not revoked having one of the codes (any, with no code). */
	private static List<ConsentType> inForce(Registry registry, String inss, List<CDCONSENT> cds) {
		List<ConsentType> found = new ArrayList<ConsentType>();
		for (ConsentType c : registry.consent) {
			if (c.getRevokedate() == null && inss.equals(inss(c.getPatient())) && (cds.isEmpty() || shares(c, cds))) {
				found.add(c);
			}
		}
		return found;
	}

	private static boolean shares(ConsentType consent, List<CDCONSENT> cds) {
		for (CDCONSENT a : consent.getCds()) {
			for (CDCONSENT b : cds) {
				if (a.getValue() == b.getValue()) {
					return true;
				}
			}
		}
		return false;
	}

	private static AcknowledgeType acknowledge(String error) {
		AcknowledgeType acknowledge = new AcknowledgeType();
		acknowledge.setIscomplete(error == null);
		if (error != null) {
			acknowledge.getErrors().add(error);
		}
		return acknowledge;
	}

	/** The registry, after checking the session. */
	private static Registry read() throws TechnicalConnectorException {
		Session.requireTechnical();
		File file = file();
		try {
			return file.exists() ? (Registry) JAXBContext.newInstance(Registry.class).createUnmarshaller().unmarshal(file)
					: new Registry();
		} catch (Exception e) {
			throw new TechnicalConnectorException("Cannot read " + file + ": " + e, e);
		}
	}

	private static void write(Registry registry) throws TechnicalConnectorException {
		try {
			Marshaller marshaller = JAXBContext.newInstance(Registry.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(registry, file());
		} catch (Exception e) {
			throw new TechnicalConnectorException("Cannot write " + file() + ": " + e, e);
		}
	}

	private static File file() {
		return new File(Session.dir("consent"), "registry.xml");
	}
}
