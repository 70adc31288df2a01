/*
 * A command-line driver for the eHealth consent web service. It reads an action name, plus an INSS
 * and an eID card number for three of the actions, and builds a get, put or revoke request. It
 * prints that request as XML, calls the service, and prints the XML response. The "current
 * patient" actions read the patient from the eID card, while the "for patient" actions build one
 * from the two arguments with fixed names. Configuration must be set up by getCommonModule before
 * any builder or service is used. Any exception raised after that point is caught and printed
 * rather than propagated.
 */
package be.gartania.connector.ehealth.varia;

import be.gartania.connector.common.AbstractCommandLine;
import be.ehealth.business.kmehrcommons.CDConsentBuilderUtil;
import be.ehealth.businessconnector.wsconsent.builders.RequestObjectBuilderFactory;
import be.ehealth.businessconnector.wsconsent.exception.WsConsentBusinessConnectorException;
import be.ehealth.businessconnector.wsconsent.session.WsConsentService;
import be.ehealth.businessconnector.wsconsent.session.WsConsentSessionServiceFactory;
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

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Has no instance state. Every method is static and builds fresh request objects on each call.
 */
public class ConsentCommandLine extends AbstractCommandLine {
    /**
     * Help and error text go through OUT. The action branches write to System.out directly, which
     * is the same stream because OUT is assigned from it when the class loads.
     */
    private static final PrintStream OUT = System.out;

    /**
     * Command line tool to test wsconsent calls.
     */
    public static void main(String[] args) throws Exception {

        // Need to be called in any case to initialize the config
        getCommonModule();

        // Everything after configuration is inside this try, so a failure in argument handling,
        // building or the remote call ends with a printed stack trace instead of an exception
        // leaving main.
        try {
            // Hack to handle null parameter
            for (int i = 0; i < args.length; i++) {
                // A literal "null" argument becomes a Java null. For args[1] or args[2] this puts
                // a null INSS or card number into the patient ids. For args[0] the action checks
                // below throw a NullPointerException, which the catch prints.
                if (args[i].equals("null")) {
                    args[i] = null;
                }
            }

            // Each branch needs both the exact action name and the exact argument count. For
            // example, "putConsentForPatient 89013036000" has two arguments, so no branch matches
            // and it falls through to the help text.
            if (args.length == 1 && args[0].equals("retrievePatientConsentForCurrentPatient")) {

                System.out.println("retrievePatientConsentForCurrentPatient called");

                // add specific Kmehr CDConsent you want to select.
                List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
                // The selection filters on a single consent code, RETROSPECTIVE, with code-list
                // version "1.0". The put and revoke helpers build the same list.
                consentList.add(CDConsentBuilderUtil.createCDConsent("1.0", CDCONSENTvalues.RETROSPECTIVE));

                // getPatient reads the identity from the eID card, so a card must be available for
                // this branch.
                SelectGetPatientConsentType consentType = RequestObjectBuilderFactory.getConsentBuilder()
                        .createSelectGetPatientConsent(getPatient(), consentList);

                GetPatientConsentRequest consentRequest = RequestObjectBuilderFactory.getRequestObjectBuilder()
                        .createGetRequest(getAuthor(), consentType);

                // The request is printed before the service call, so it is still visible if the
                // call throws.
                System.out.println("GetPatientConsentRequest: " + convertJaxbObjectToString(consentRequest));

                // Create the service
                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                // Call the service
                GetPatientConsentResponse response = service.getPatientConsent(consentRequest);

                // convertJaxbObjectToString marshals by the runtime class, so a null response
                // would throw here and end in the catch.
                System.out.println("GetPatientConsentResponse: " + convertJaxbObjectToString(response));
                return;

            } else if (args.length == 1 && args[0].equals("putConsentForCurrentPatient")) {
                System.out.println("putConsentForCurrentPatient called");

                // The consent holds the eID patient, the current time as the consent date, the
                // RETROSPECTIVE code and a freshly built author.
                ConsentType consentType = createNewConsentTypeForCurrentPatientAndAuthor();

                // getAuthor runs a second time here for the request wrapper, separate from the
                // author embedded in the consent.
                PutPatientConsentRequest putPatientConsentRequest = RequestObjectBuilderFactory.getRequestObjectBuilder()
                        .createPutRequest(getAuthor(), consentType);

                System.out.println("PutPatientConsentRequest: " + convertJaxbObjectToString(putPatientConsentRequest));

                // Create the service
                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                // Call the service
                PutPatientConsentResponse putPatientConsentResponse = service
                        .putPatientConsent(putPatientConsentRequest);

                System.out.println("PutPatientConsentResponse: " + convertJaxbObjectToString(putPatientConsentResponse));
                return;

            } else if (args.length == 1 && args[0].equals("revokePatientConsentForCurrentPatient")) {

                System.out.println("revokePatientConsentForCurrentPatient called");

                ConsentType consentType = createNewConsentTypeForCurrentPatientAndAuthor();
                // A revoke sends the same structure as a put, with the revoke date set to now. The
                // consent date and the revoke date come from two separate new DateTime() calls, so
                // they can differ by a few milliseconds.
                consentType.setRevokedate(new DateTime());

                RevokePatientConsentRequest revokePatientConsentRequest = RequestObjectBuilderFactory
                        .getRequestObjectBuilder().createRevokeRequest(getAuthor(), consentType);

                System.out.println("RevokePatientConsentRequest: " + convertJaxbObjectToString(revokePatientConsentRequest));

                // Like every other branch, this one obtains its own service instance from the
                // factory.
                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                RevokePatientConsentResponse revokePatientConsentResponse = service
                        .revokePatientConsent(revokePatientConsentRequest);

                System.out.println("RevokePatientConsentResponse: " + convertJaxbObjectToString(revokePatientConsentResponse));
                return;

            } else if (args.length == 3 && args[0].equals("retrievePatientConsentForPatient")) {

                // args[1] is used as the INSS and args[2] as the eID card number. The patient is
                // built locally instead of read from a card.
                System.out.println("retrievePatientConsentForPatient called");

                SelectGetPatientConsentType consentType = createNewSelectGetPatientConsentTypeForPatientAndAuthor(args[1],
                        args[2]);

                GetPatientConsentRequest consentRequest = RequestObjectBuilderFactory.getRequestObjectBuilder()
                        .createGetRequest(getAuthor(), consentType);

                System.out.println("GetPatientConsentRequest: " + convertJaxbObjectToString(consentRequest));

                // Create the service
                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                // Call the service
                GetPatientConsentResponse response = service.getPatientConsent(consentRequest);

                System.out.println("GetPatientConsentResponse: " + convertJaxbObjectToString(response));

                return;

            } else if (args.length == 3 && args[0].equals("putConsentForPatient")) {

                System.out.println("putConsentForPatient called");

                // The consent date is taken at build time, so two runs with the same arguments
                // send different dates.
                ConsentType consentType = createNewConsentTypeForPatientAndAuthor(args[1], args[2]);

                PutPatientConsentRequest putPatientConsentRequest = RequestObjectBuilderFactory.getRequestObjectBuilder()
                        .createPutRequest(getAuthor(), consentType);

                System.out.println("PutPatientConsentRequest: " + convertJaxbObjectToString(putPatientConsentRequest));

                // Create the service
                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                // Call the service
                PutPatientConsentResponse putPatientConsentResponse = service
                        .putPatientConsent(putPatientConsentRequest);

                System.out.println("PutPatientConsentResponse: " + convertJaxbObjectToString(putPatientConsentResponse));
                return;

            } else if (args.length == 3 && args[0].equals("revokePatientConsentForPatient")) {

                System.out.println("revokePatientConsentForPatient called");

                ConsentType consentType = createNewConsentTypeForPatientAndAuthor(args[1], args[2]);
                // The revoke date is set on the locally built consent, exactly as in the
                // current-patient revoke branch.
                consentType.setRevokedate(new DateTime());

                RevokePatientConsentRequest revokePatientConsentRequest = RequestObjectBuilderFactory
                        .getRequestObjectBuilder().createRevokeRequest(getAuthor(), consentType);

                System.out.println("RevokePatientConsentRequest: " + convertJaxbObjectToString(revokePatientConsentRequest));

                WsConsentService service = WsConsentSessionServiceFactory.getWsConsentService();

                RevokePatientConsentResponse revokePatientConsentResponse = service
                        .revokePatientConsent(revokePatientConsentRequest);

                System.out.println("RevokePatientConsentResponse: " + convertJaxbObjectToString(revokePatientConsentResponse));

                return;

            } else {
                // With no arguments only the usage text is shown. Any other unmatched input,
                // including an unknown action name with the right count, prints this error first.
                if (args.length > 0) {
                    OUT.println("ERROR : Invalid number of arguments");
                }

                showHelp();
            }
        } catch (Exception e) {
            // The exception is not rethrown, so main returns normally after printing it.
            e.printStackTrace();
        }

    }

    /**
     * Lists the six actions with the argument counts that main checks, followed by the -Dconfig
     * and -Dsession system properties.
     */
    private static void showHelp() {
        OUT.println("Usage :  java <classpath> <-Doption1=option2> " + ConsentCommandLine.class.getName()
                + " [action] <arg1>...");

        OUT.println(" retrievePatientConsentForCurrentPatient");
        OUT.println("");
        OUT.println(" putConsentForCurrentPatient");
        OUT.println("");
        OUT.println(" revokePatientConsentForCurrentPatient");
        OUT.println("");
        OUT.println(" retrievePatientConsentForPatient <arg1> <arg2>");
        OUT.println("\t " + " arg1 : inss");
        OUT.println("\t " + " arg2 : eid number");
        OUT.println("  ex : retrievePatientConsentForPatient 89013036000 591155073000");
        OUT.println("");
        OUT.println(" putConsentForPatient <arg1> <arg2> ");
        OUT.println("\t " + " arg1 : inss");
        OUT.println("\t " + " arg2 : eid number");
        OUT.println("  ex : putConsentForPatient 89013036000 591155073000");
        OUT.println("");
        OUT.println(" revokePatientConsentForPatient <arg1> <arg2>");
        OUT.println("\t " + " arg1 : inss");
        OUT.println("\t " + " arg2 : eid number");
        OUT.println("  ex : revokePatientConsentForPatient 89013036000 591155073000");
        OUT.println("");
        OUT.println("");
        OUT.println("-------------- OPTIONS ------------");
        OUT.println(" -Dconfig=<path to the config file> : specified a config file");
        OUT.println(" -Dsession=<path to Xml session file> : specify a session");
    }

    /**
     * Creates the author with the author builder.
     */
    private static AuthorWithPatientType getAuthor() throws TechnicalConnectorException,
            WsConsentBusinessConnectorException, InstantiationException {
        // The author builder creates the author without any input from this class. Each call
        // returns a new object.
        AuthorWithPatientType author = RequestObjectBuilderFactory.getAuthorBuilder()
                .createAuthor();
        return author;
    }

    /**
     * Creates a consent type with date + author. The patient info are retrieved from the eID card.
     */
    private static ConsentType createNewConsentTypeForCurrentPatientAndAuthor()
            throws TechnicalConnectorException, WsConsentBusinessConnectorException, InstantiationException {

        // The consent list is a new mutable list, and the builder receives it together with the
        // patient read from the eID card.
        List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
        consentList.add(CDConsentBuilderUtil.createCDConsent("1.0", CDCONSENTvalues.RETROSPECTIVE));
        // createNewConsent takes the patient, the codes, the consent date and the author in that
        // order. getAuthor is called inline, so it runs after getPatient has read the card.
        ConsentType consentType = RequestObjectBuilderFactory.getConsentBuilder()
                .createNewConsent(getPatient(), consentList, new DateTime(), getAuthor());

        return consentType;
    }

    /**
     * Creates a consent selection for a dummy patient with the given inss + eidCardNumber.
     */
    private static SelectGetPatientConsentType createNewSelectGetPatientConsentTypeForPatientAndAuthor(String inss,
            String eidCardNumber) throws TechnicalConnectorException, WsConsentBusinessConnectorException,
            InstantiationException {

        // Same single RETROSPECTIVE code as the eID-based selection, so the two retrieve actions
        // differ only in how the patient is obtained.
        List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
        consentList.add(CDConsentBuilderUtil.createCDConsent("1.0", CDCONSENTvalues.RETROSPECTIVE));
        SelectGetPatientConsentType consentType = RequestObjectBuilderFactory.getConsentBuilder()
                .createSelectGetPatientConsent(getDummyPatient(inss, eidCardNumber), consentList);

        return consentType;
    }

    /**
     * Retrieve the patient from the eID card.
     */
    private static PatientIdType getPatient() throws TechnicalConnectorException {

        // Any card-reading failure surfaces as TechnicalConnectorException, which main's catch
        // prints.
        PatientIdType patient = RequestObjectBuilderFactory.getPatientInfoBuilder().readFromEidCard();
        return patient;
    }

    /**
     * Creates a consent type with date + author. The patient info were retrieved with a given inss + eidCardNumber.
     */
    private static ConsentType createNewConsentTypeForPatientAndAuthor(String inss,
            String eidCardNumber) throws TechnicalConnectorException, WsConsentBusinessConnectorException,
            InstantiationException {

        List<CDCONSENT> consentList = new ArrayList<CDCONSENT>();
        consentList.add(CDConsentBuilderUtil.createCDConsent("1.0", CDCONSENTvalues.RETROSPECTIVE));

        // The patient is built before getAuthor is called, so a failure in author creation happens
        // after the local patient already exists. It has no side effects because getDummyPatient
        // only builds objects in memory.
        PatientIdType patient = getDummyPatient(inss, eidCardNumber);
        ConsentType consentType = RequestObjectBuilderFactory.getConsentBuilder()
                .createNewConsent(patient, consentList, new DateTime(), getAuthor());

        return consentType;
    }

    /**
     * Creates a dummy patient with the given inss and eid card number.
     */
    private static PatientIdType getDummyPatient(String inss, String eidCardNumber) {
        // The family name and first name are fixed placeholders. Only the two ids come from the
        // caller.
        PatientIdType patient = new PatientIdType();
        patient.setFamilyname("dummyFamilyName");
        patient.setFirstname("john");

        ObjectFactory objectFactoryIdPatient = new ObjectFactory();
        IDPATIENT idPatient = objectFactoryIdPatient.createIDPATIENT();
        // Both ids use scheme version "1.0". This one is tagged INSS, so for "89013036000" the
        // value sent is that string under the INSS scheme.
        idPatient.setSV("1.0");
        idPatient.setS(IDPATIENTschemes.INSS);
        idPatient.setValue(inss);

        // The second id carries the card number under the EID_CARDNO scheme. A null card number is
        // passed through as a null value.
        IDPATIENT idPatient2 = objectFactoryIdPatient.createIDPATIENT();
        idPatient2.setSV("1.0");
        idPatient2.setS(IDPATIENTschemes.EID_CARDNO);
        idPatient2.setValue(eidCardNumber);

        // The ids list is obtained from getIds() and appended to. The INSS id is added first, then
        // the card number.
        patient.getIds().add(idPatient);
        patient.getIds().add(idPatient2);
        return patient;
    }

    /**
     * Marshals any JAXB object to XML text for printing. jaxbObject must be non-null because its
     * runtime class is read.
     */
    private static <T> String convertJaxbObjectToString(T jaxbObject) {
        // getClass() returns Class<? extends T>, so treating it as Class<T> needs this unchecked
        // cast.
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) jaxbObject.getClass();
        // The runtime class is passed as both type arguments of MarshallerHelper, so a request or
        // a response type works with the same helper.
        MarshallerHelper<T, T> marshaller = new MarshallerHelper<T, T>(clazz, clazz);
        return marshaller.toString(jaxbObject);
    }
}
