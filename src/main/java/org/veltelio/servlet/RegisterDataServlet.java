/*
 * Handles an HTTP request that registers a single message through the TIP system connector and
 * returns the connector's answer as plain text. doPost takes singlemessage, tipid, patientconsent
 * and requestpatientsignature from request parameters. When singlemessage is absent, it takes them
 * instead from a multipart body that it parses by hand. It then passes them to registerData, which
 * builds a connector session from the token held by the shared MyCareNetFrame instance, runs input
 * checks, calls the connector and records the outcome on that instance. After the response is
 * closed, the same answer is written to a per-call file under the logs directory through logFile.
 */
package org.veltelio.servlet;

import be.apb.gfddpp.common.utils.SingleMessageWrapper;
import be.apb.standards.smoa.schema.model.v1.BvacList;
import be.apb.standards.smoa.schema.model.v1.IdentificationBvacDocument;
import be.apb.standards.smoa.schema.model.v1.Pharmacy;
import be.apb.standards.smoa.schema.model.v1.PharmacyList;
import be.apb.standards.smoa.schema.v1.BvacEventType;
import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;
import be.gartania.connector.gfddpp.tipsystem.TIPSystemIntegrationModuleImpl;
import be.gartania.connector.projects.common.utils.ValidationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Objects;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.Charsets;
import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.veltelio.tools.FileName;

public class RegisterDataServlet extends HttpServlet {


    private static final long serialVersionUID = 2348210233348520421L;

    /**
     * Every instance of this servlet uses the same MyCareNetFrame.INSTANCE, which supplies the
     * session token and receives the logs and the last connector exception.
     */
    private IServer server = MyCareNetFrame.INSTANCE;


    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
            IOException {


        try {
            String boundary = request.getContentType();
            if (boundary != null) {
                // The boundary is the text after "boundary=" (nine characters); for example,
                // multipart/form-data; boundary=XYZ gives XYZ. If the marker is missing, indexOf
                // returns -1 and the substring starts at offset 8 of the content type.
                int index = boundary.indexOf("boundary=");
                boundary = boundary.substring(index + 9);
            }

            // With a multipart body these lookups normally return null unless multipart support is
            // configured for the servlet, and the branch below then reads the body itself.
            String singleMessage = request.getParameter("singlemessage");
            String tipId = request.getParameter("tipid");
            String patientConsent = request.getParameter("patientconsent");
            String requestPatientSignature = request.getParameter("requestpatientsignature");
            // The raw values go to logZip before any check, so a request that lacks required
            // fields is still recorded.
            server.logZip("SingleMessage=" + singleMessage + "\r\n" +
                    "tipId=" + tipId + "\r\n" +
                    "patientConsent=" + patientConsent + "\r\n" +
                    "requestPatientSignature=" + requestPatientSignature + "\r\n" +
                    "boundary=" + boundary, "", "_Registerdata.txt");
            // The body is parsed only when singlemessage is absent; if it arrived as a parameter,
            // the other three values also come only from getParameter.
            if (singleMessage == null) {
                // lecture du corps multipart ligne par ligne


                InputStream inputStream = request.getInputStream();
                // The reader uses the platform default charset, not any charset the client
                // declared.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line = null;
                Hashtable<String, String> ht = new Hashtable<>();
                // waitKey is true between a delimiter line and the next Content-Disposition
                // header; key names the part whose content lines are being gathered into value.
                boolean waitKey = false;
                String key = null;
                StringBuffer value = null;
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    if (line.equals("--" + boundary + "--")) {
                        waitKey = true;
                        key = null;
                        continue;
                    }
                    // Blank lines are dropped everywhere, including the separator after the part
                    // headers and any blank lines inside a value, so a multi-line value is stored
                    // without them.
                    if (line.trim().equals(""))
                        continue;
                    if (line.equals("--" + boundary)) {
                        waitKey = true;
                        key = null;
                        continue;
                    }
                    // Only a header seen right after a delimiter starts a part; a later header
                    // line such as Content-Type is treated as content and appended to the value.
                    if (waitKey && line.startsWith("Content-Disposition: form-data; name=")) {
                        // 37 is the length of the Content-Disposition prefix, so name="tipid"
                        // becomes tipid once the quotes are stripped; any attribute after the
                        // name, such as a filename, stays in the key.
                        key = line.substring(37).replaceAll("\\\"", "");
                        System.out.println("KEY=" + key);
                        waitKey = false;
                        value = new StringBuffer();
                        continue;
                    }
                    if (key != null) {
                        value.append(line + "\r\n");
                        // The table is rewritten after every content line with the gathered text
                        // minus its final CRLF; for example, lines a then b store a, then a CRLF
                        // b. A repeated part name overwrites the earlier value.
                        ht.put(key, value.substring(0, value.length() - 2));
                    }
                }
                // Fields missing from the body become null here, replacing whatever getParameter
                // returned earlier.
                singleMessage = ht.get("singlemessage");
                tipId = ht.get("tipid");
                patientConsent = ht.get("patientconsent");
                requestPatientSignature = ht.get("requestpatientsignature");

            }
            OutputStream stream = response.getOutputStream();
            String resp = null;
            // tipId and patientConsent may be null, but a request without the message or the
            // signature flag ends with this text body and the default status.
            if (singleMessage == null || requestPatientSignature == null) {
                stream
                        .write("no [singleMessage] | [requestPatientSignature] parameter(s) provided"
                                .getBytes());
                stream.flush();
                stream.close();
                return;
            }


            // A connector failure propagates from here before anything is written, so the outer
            // catch can still send a 500 with the exception message.
            resp = registerData(singleMessage, tipId, requestPatientSignature, patientConsent);

            resp = resp + "\r\n";
            // Writing and closing the stream commits the response; failures after this point, such
            // as in logging, cannot change what the client receives.
            stream.write(resp.getBytes());

            stream.flush();

            stream.close();

            try {
                // mkdir creates only the last directory, so its parent must already exist for the
                // log file below to open.
                File l = new File("/velteLio/mycarenet/logs");
                if (!l.exists())
                    l.mkdir();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resp != null) {

                // With append set to false, any earlier file of the same name is replaced. The
                // name uses the tipId received here, so a request without one logs to a name
                // ending in --tipId=null.xml, even though registerData used the default id.
                try (FileOutputStream outputStream = new FileOutputStream(logFile(new File("/velteLio/mycarenet/logs"), FileName.getRad() + "--tipId=" + tipId + ".xml"), false)) {

                    outputStream.write(resp.getBytes());
                }
            }
        } catch (Exception e) {
            // The logging calls are wrapped so that an exception from the shared server cannot
            // stop sendError from running.
            try {
                e.printStackTrace();
                System.out.println("this.server " + server);
                server.log(e.getMessage());
                server.log(e.getClass().getName());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Once the stream has been closed the response is committed, and the error is only
            // logged.
            if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
            IOException {

        // GET is handled exactly like POST, so the same fields also work as query parameters.
        doPost(request, response);

    }

    /**
     * Returns the connector's answer for the message; a new connector object is built on every
     * call from the fixed properties file and given the shared server's token.
     */
    private String registerData(String singleMessage, String tipId,
                                String requestPatientSignature, String patientConsent) throws IntegrationModuleException {

        CommonIntegrationModuleImpl integrationModuleImpl = new CommonIntegrationModuleImpl("/velteLio/mycarenet/conf/connector-client.properties");
        System.out.println("this.server=" + server);

        // Prints only the token's hash in hex; a null token prints 0.
        System.out.println("this.server.getToken()=" + Integer.toHexString(Objects.hashCode(server.getToken())));

        integrationModuleImpl.loadSession(server.getToken());

        // The same connector object is passed as both constructor arguments.
        TIPSystemIntegrationModuleImpl integrationModule = new TIPSystemIntegrationModuleImpl(integrationModuleImpl, integrationModuleImpl);
        // ava and apra bracket the validation and the connector call; their difference is printed
        // in milliseconds.
        long ava = System.currentTimeMillis();
        try {

            System.out.println(singleMessage);
            // contrôle des champs entrants
            ValidationUtils
                    .validateIncomingFieldsRegisterData(singleMessage.getBytes());


            // contrôle préalable filtre produits
            be.gartania.connector.projects.common.utils.ProductFilterSingleton.getInstance(integrationModule.getPropertyHandler());

            // The default id replaces only this local copy; doPost still names its log file with
            // the value it received.
            if (tipId == null)
                tipId = integrationModule.getPropertyHandler().getProperty("default.tip.id");

            // vérification existence tipId
            ValidationUtils
                    .validateExistingTipId(tipId, integrationModule.getPropertyHandler());

            // Decoding the string's UTF-8 bytes yields the same text. The unmarshaller receives
            // UTF-8 bytes, whereas the bytes later sent to the connector use the platform default
            // charset.
            String singleMessageString = new String(singleMessage.getBytes(Charsets.UTF_8), Charsets.UTF_8);
            SingleMessage singleMessageObject = (SingleMessage) integrationModule
                    .getJaxContextCentralizer().toObject(SingleMessage.class,
                            singleMessageString.getBytes(Charsets.UTF_8));


            // contrôle préalable patient maxdataset
            be.apb.gfddpp.common.utils.ValidationUtils.validateSingleMessagePatientMaxDataSet(singleMessageObject);
            // contrôle préalable singlemessage
            ValidationUtils.validateSingleMessageHeader(singleMessageObject);
            // contrôle préalable singlemessage SGuid
            ValidationUtils.validateSingleMessageSGuid(singleMessageObject);
            // contrôle préalable singlemessage DGuid
            ValidationUtils.validateSingleMessageDGuid(singleMessageObject);

            SingleMessageWrapper wrapper = new SingleMessageWrapper(
                    singleMessageObject);

            // Only the first Bvac event, its first pharmacy and that pharmacy's first document are
            // inspected; a null or empty list at any level ends the walk quietly.
            if (wrapper.getAllEventsOfType(BvacEventType.class).size() > 0) {
                BvacEventType bvacEventType = (BvacEventType) wrapper
                        .getAllEventsOfType(BvacEventType.class).get(0);
                PharmacyList pharmacyList = bvacEventType.getPharmacyList();
                if (pharmacyList != null && pharmacyList.getPharmacy().size() > 0) {
                    Pharmacy pharmacy = pharmacyList.getPharmacy().get(0);
                    pharmacy.getIdentification();
                    BvacList bvacList = pharmacy.getBvacList();
                    if (bvacList != null && bvacList.getBvacDocument().size() > 0) {

                        IdentificationBvacDocument identificationBvacDocument = bvacList.getBvacDocument()
                                .get(0).getIdentification();
                        if (identificationBvacDocument != null) {
                            identificationBvacDocument.getBarCode();
                        }

                    }
                }
            }


        } catch (Exception e) {

            // ATTENTION ICI ON NE LAISSE PAS PASSER L'EXCEPTION
            e.printStackTrace();
        }


        String data = null;
        try {
            // Any value other than true, in any letter case, means no signature. The value is
            // non-null because doPost rejects requests without it.
            boolean signature = requestPatientSignature.equalsIgnoreCase("true");
            // Consent has three states: a missing value maps to NULL, true in any case maps to
            // TRUE, and anything else, such as yes, maps to FALSE.
            ThreeStateBoolean consent = ThreeStateBoolean.NULL;
            if (patientConsent != null)
                consent = patientConsent.equalsIgnoreCase("true") ? ThreeStateBoolean.TRUE : ThreeStateBoolean.FALSE;

            System.out.println("########## SINGLE MESSAGE #####" + "\r\n" + singleMessage + "\r\n########## EGASSEM ELGNIS #####");
            byte[] singleMessageArray = singleMessage.getBytes();
            data = integrationModule.registerData(singleMessageArray, tipId, signature, consent);
            // A success clears the exception stored on the shared server, and a failure stores it
            // before rethrowing, so the server holds the latest connector outcome.
            server.setStackTraceNotMcn(null);
        } catch (IntegrationModuleException e) {
            System.out.println("Resultat de RegisterData: Exception...");
            e.printStackTrace();
            server.setStackTraceNotMcn(e);
            throw e;

        }
        System.out.println("Resultat de RegisterData: " + data);
        long apra = System.currentTimeMillis();
        System.out.println((apra - ava) + " millis");


        return data;
    }

    /**
     * Rejects a name whose canonical path leaves dir; for example, a tipId of /../../x resolves
     * two levels above logs and throws IOException. The outer catch in doPost only logs this,
     * because the response is already committed.
     */
    private static File logFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
            throw new IOException("Invalid log file name: " + name);
        }
        return file;
    }

    /**
     * Returns information about the servlet.
     *
     * @return String information about the servlet
     */
    public String getServletInfo() {
        return "Rien à ajouter";
    }
}
