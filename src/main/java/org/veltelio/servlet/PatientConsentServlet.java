/*
 * Handles patient-consent requests against the eHealth consent web service, choosing get, set or
 * revoke from the operation parameter. Each branch builds an author and a consent part holding one
 * RETROSPECTIVE consent code, version 1.0. The target is the patient read from the eID card or,
 * when both niss and eid are given, a patient built from those two identifiers. The service's JAXB
 * response is marshalled to XML text, logged through the shared IServer, and written to the HTTP
 * response with CRLF. doGet forwards to doPost, and errors become a 500 while the response is
 * uncommitted.
 */
package org.veltelio.servlet;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.ehealth.business.kmehrcommons.CDConsentBuilderUtil;
import be.ehealth.businessconnector.wsconsent.builders.RequestObjectBuilderFactory;
import be.ehealth.businessconnector.wsconsent.exception.WsConsentBusinessConnectorException;
import be.ehealth.businessconnector.wsconsent.session.WsConsentService;
import be.ehealth.businessconnector.wsconsent.session.WsConsentSessionServiceFactory;
import be.ehealth.technicalconnector.exception.ConnectorException;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.ehealth.technicalconnector.utils.MarshallerHelper;
import be.fgov.ehealth.hubservices.core.v2.AuthorWithPatientType;
import be.fgov.ehealth.hubservices.core.v2.ConsentType;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.GetPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.PatientIdType;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.PutPatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentRequest;
import be.fgov.ehealth.hubservices.core.v2.RevokePatientConsentResponse;
import be.fgov.ehealth.hubservices.core.v2.SelectGetPatientConsentType;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENTvalues;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENTschemes;
import be.fgov.ehealth.standards.kmehr.id.v1.ObjectFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.joda.time.DateTime;

public class PatientConsentServlet extends HttpServlet {
    private static final long serialVersionUID = 8348210233348520421L;

    /**
     * Shared application object, used here only for its logZip and log methods.
     */
    private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    @Override
    public void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	try {
	    OutputStream stream = response.getOutputStream();

	    String resp = null;

	    String operation = request.getParameter("operation");

	    String niss = request.getParameter("niss");
	    String eid = request.getParameter("eid");
	    // Parameters are logged before dispatch, so they are recorded even when the consent call
	    // fails.
	    log("ope=" + operation + "; niss=" + niss + "; eid=" + eid);
	    server.logZip("ope=" + operation + "; niss=" + niss + "; eid=" + eid,
		    "Consent", "consent.txt");
	    // Operation names are compared case-sensitively, so "GET" falls through to the
	    // not-implemented text, as does any other value. Both fixed texts go back with the normal
	    // status, not as errors.
	    if (operation == null) {
		resp = "Missing parameter[s] : [operation: get|set|rev]";
	    } else if (operation.equals("get")) {
		resp = getConsent(niss, eid);
	    } else if (operation.equals("set")) {
		resp = setConsent(niss, eid);
	    } else if (operation.equals("rev")) {
		resp = revokeConsent(niss, eid);
	    } else {
		resp = "Pas encore implémenté ni documenté ni quoi que ce soit.";
	    }
	    server.logZip(resp, "Consent", "resp.consent.txt");
	    resp = resp + "\r\n";
	    // Nothing is written until the service has answered, so an exception from a consent call
	    // leaves the response uncommitted and the catch can still send the 500.
	    stream.write(resp.getBytes());

	    System.out.println(resp);

	    stream.flush();
	    stream.close();
	} catch (Exception e) {
	    // Logging has its own try, so a failure while printing or logging does not stop sendError
	    // from running.
	    try {
		e.printStackTrace();
		System.out.println("this.server " + server);
		server.log("" + e.getMessage());
		server.log(e.getClass().getName());
	    } catch (Exception e2) {
		e2.printStackTrace();
	    }
	    if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
	}
    }

    @Override
    public void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	doPost(request, response);
    }

    /**
     * Reads the patient's identity from an eID card through the connector's patient-info builder.
     * It is used whenever niss or eid is missing.
     */
    private PatientIdType getPatient() throws TechnicalConnectorException {
	PatientIdType patient = RequestObjectBuilderFactory
		.getPatientInfoBuilder().readFromEidCard();
	return patient;
    }

    /**
     * A fresh author is built on every call. A request that needs an author both in the consent
     * body and in the request wrapper therefore builds it twice.
     */
    private AuthorWithPatientType getAuthor() throws TechnicalConnectorException,
	    WsConsentBusinessConnectorException, InstantiationException {
	AuthorWithPatientType author = RequestObjectBuilderFactory
		.getAuthorBuilder().createAuthor();
	return author;
    }

    private String getConsent(String niss, String eid)
	    throws IntegrationModuleException, InstantiationException,
	    ConnectorException {
	// If either identifier is null, both are ignored and the card is read. For example, niss given
	// with eid absent still targets the card's patient.
	if (niss == null || eid == null) {
	    List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
	    consentList.add(CDConsentBuilderUtil.createCDConsent("1.0",
		    CDCONSENTvalues.RETROSPECTIVE));
	    SelectGetPatientConsentType consentType = RequestObjectBuilderFactory
		    .getConsentBuilder().createSelectGetPatientConsent(
			    getPatient(), consentList);
	    GetPatientConsentRequest consentRequest = RequestObjectBuilderFactory
		    .getRequestObjectBuilder().createGetRequest(getAuthor(),
			    consentType);
	    WsConsentService service = WsConsentSessionServiceFactory
		    .getWsConsentService();
	    GetPatientConsentResponse response = service
		    .getPatientConsent(consentRequest);
	    return convertJaxbObjectToString(response);
	}

	SelectGetPatientConsentType consentType = createNewSelectGetPatientConsentTypeForPatientAndAuthor(
		niss, eid);
	GetPatientConsentRequest consentRequest = RequestObjectBuilderFactory
		.getRequestObjectBuilder().createGetRequest(getAuthor(),
			consentType);
	WsConsentService service = WsConsentSessionServiceFactory
		.getWsConsentService();
	GetPatientConsentResponse response = service
		.getPatientConsent(consentRequest);
	return convertJaxbObjectToString(response);
    }

    private String setConsent(String niss, String eid)
	    throws IntegrationModuleException, InstantiationException,
	    ConnectorException {
	// The patient is built from the parameters only when both identifiers are present; otherwise
	// the consent is built for the card's patient.
	ConsentType consentType = eid != null && niss != null ? createNewConsentTypeForPatientAndAuthor(
		niss, eid) : createNewConsentTypeForCurrentPatientAndAuthor();
	PutPatientConsentRequest putPatientConsentRequest = RequestObjectBuilderFactory
		.getRequestObjectBuilder().createPutRequest(getAuthor(),
			consentType);
	WsConsentService service = WsConsentSessionServiceFactory
		.getWsConsentService();
	PutPatientConsentResponse putPatientConsentResponse = service
		.putPatientConsent(putPatientConsentRequest);
	return convertJaxbObjectToString(putPatientConsentResponse);
    }

    private String revokeConsent(String niss, String eid)
	    throws IntegrationModuleException, InstantiationException,
	    ConnectorException {
	// revoke a consent
	ConsentType consentType = eid != null && niss != null ? createNewConsentTypeForPatientAndAuthor(
		niss, eid) : createNewConsentTypeForCurrentPatientAndAuthor();
	// The consent to revoke is built the same way as for set, then stamped with the current time
	// as its revoke date before the revoke request is made.
	consentType.setRevokedate(new DateTime());
	RevokePatientConsentRequest revokePatientConsentRequest = RequestObjectBuilderFactory
		.getRequestObjectBuilder().createRevokeRequest(getAuthor(),
			consentType);
	WsConsentService service = WsConsentSessionServiceFactory
		.getWsConsentService();
	RevokePatientConsentResponse revokePatientConsentResponse = service
		.revokePatientConsent(revokePatientConsentRequest);
	return convertJaxbObjectToString(revokePatientConsentResponse);
    }

    private <T> String convertJaxbObjectToString(T jaxbObject) {
	// The runtime class of the response is used for both marshaller type parameters. A null
	// argument would fail at getClass.
	@SuppressWarnings("unchecked")
	final Class<T> clazz = (Class<T>) jaxbObject.getClass();
	final MarshallerHelper<T, T> marshaller = new MarshallerHelper<T, T>(
		clazz, clazz);

	return marshaller.toString(jaxbObject);
    }

    /**
     * Builds a new consent for a patient made from the given INSS and eID card number, with the
     * current time and a newly built author.
     */
    private ConsentType createNewConsentTypeForPatientAndAuthor(String inss,
	    String eidCardNumber) throws TechnicalConnectorException,
	    WsConsentBusinessConnectorException, InstantiationException {
	List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
	consentList.add(CDConsentBuilderUtil.createCDConsent("1.0",
		CDCONSENTvalues.RETROSPECTIVE));
	PatientIdType patient = getDummyPatient(inss, eidCardNumber);
	ConsentType consentType = RequestObjectBuilderFactory
		.getConsentBuilder().createNewConsent(patient, consentList,
			new DateTime(), getAuthor());
	return consentType;
    }

    /**
     * Same as the builder above, except that the patient is read from the eID card.
     */
    private ConsentType createNewConsentTypeForCurrentPatientAndAuthor()
	    throws TechnicalConnectorException,
	    WsConsentBusinessConnectorException, InstantiationException {
	List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
	consentList.add(CDConsentBuilderUtil.createCDConsent("1.0",
		CDCONSENTvalues.RETROSPECTIVE));
	ConsentType consentType = RequestObjectBuilderFactory
		.getConsentBuilder().createNewConsent(getPatient(), consentList,
			new DateTime(), getAuthor());
	return consentType;
    }

    /**
     * Selection criteria for a consent lookup on the patient built from the two identifiers,
     * limited to one RETROSPECTIVE consent code.
     */
    private SelectGetPatientConsentType createNewSelectGetPatientConsentTypeForPatientAndAuthor(
	    String inss, String eidCardNumber)
	    throws TechnicalConnectorException,
	    WsConsentBusinessConnectorException, InstantiationException {
	List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
	consentList.add(CDConsentBuilderUtil.createCDConsent("1.0",
		CDCONSENTvalues.RETROSPECTIVE));
	SelectGetPatientConsentType consentType = RequestObjectBuilderFactory
		.getConsentBuilder().createSelectGetPatientConsent(
			getDummyPatient(inss, eidCardNumber), consentList);
	return consentType;
    }

    /**
     * Builds a patient with placeholder names and two identifiers, INSS first and eID card number
     * second, each with scheme version 1.0.
     */
    private static PatientIdType getDummyPatient(String inss,
	    String eidCardNumber) {
	PatientIdType patient = new PatientIdType();
	patient.setFamilyname("dummyFamilyName");
	patient.setFirstname("john");
	ObjectFactory objectFactoryIdPatient = new ObjectFactory();
	IDPATIENT idPatient = objectFactoryIdPatient.createIDPATIENT();
	idPatient.setSV("1.0");
	idPatient.setS(IDPATIENTschemes.INSS);
	idPatient.setValue(inss);
	IDPATIENT idPatient2 = objectFactoryIdPatient.createIDPATIENT();
	idPatient2.setSV("1.0");
	idPatient2.setS(IDPATIENTschemes.EID_CARDNO);
	idPatient2.setValue(eidCardNumber);
	patient.getIds().add(idPatient);
	patient.getIds().add(idPatient2);
	return patient;
    }

    @Override
    public String getServletInfo() {
	return "Rien à ajouter";
    }
}
