/*
 * Handles an HTTP request that updates a single message through the TIP system connector and
 * returns the connector's answer as plain text. doPost gathers singlemessage, tipid,
 * patientconsent and requestpatientsignature from request parameters or from a multipart body
 * parsed by hand, and passes them to updateData. updateData loads a connector session from the
 * shared server's token, calls the connector's updateData and records the outcome on that server.
 * Unlike the register path, the request values are not sent to logZip and no validation runs
 * before the connector call. The answer is also written to a per-call log file.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;
import be.gartania.connector.gfddpp.tipsystem.TIPSystemIntegrationModule;
import be.gartania.connector.gfddpp.tipsystem.TIPSystemIntegrationModuleImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.veltelio.tools.FileName;

public class UpdateDataServlet extends HttpServlet {


    private static final long serialVersionUID = 2348210233348520431L;

    /**
     * MyCareNetFrame.INSTANCE is shared by every instance and supplies the token and the logging.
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
                // Keeps the text after "boundary=" (nine characters); for example, boundary=XYZ
                // gives XYZ.
                int index = boundary.indexOf("boundary=");
                boundary = boundary.substring(index + 9);
            }

            String singleMessage = request.getParameter("singlemessage");
            String tipId = request.getParameter("tipid");
            String patientConsent = request.getParameter("patientconsent");
            String requestPatientSignature = request.getParameter("requestpatientsignature");
            // The body is parsed only when singlemessage is missing from the parameters.
            if (singleMessage == null) {
                // lecture du corps multipart ligne par ligne


                InputStream inputStream = request.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line = null;
                Hashtable<String, String> ht = new Hashtable<>();
                boolean waitKey = false;
                String key = null;
                StringBuffer value = null;
                // Non-blank content lines of each part are joined with CRLF under the part's name;
                // delimiter lines reset the state.
                while ((line = bufferedReader.readLine()) != null) {
                    System.out.println(line);
                    if (line.equals("--" + boundary + "--")) {
                        waitKey = true;
                        key = null;
                        continue;
                    }
                    if (line.trim().equals(""))
                        continue;
                    if (line.equals("--" + boundary)) {
                        waitKey = true;
                        key = null;
                        continue;
                    }
                    if (waitKey && line.startsWith("Content-Disposition: form-data; name=")) {
                        // Skips the 37-character header prefix and strips the quotes, so
                        // name="tipid" gives tipid.
                        key = line.substring(37).replaceAll("\\\"", "");
                        System.out.println("KEY=" + key);
                        waitKey = false;
                        value = new StringBuffer();
                        continue;
                    }
                    if (key != null) {
                        value.append(line + "\r\n");
                        ht.put(key, value.substring(0, value.length() - 2));
                    }
                }
                // Fields missing from the body become null, replacing earlier parameter values.
                singleMessage = ht.get("singlemessage");
                tipId = ht.get("tipid");
                patientConsent = ht.get("patientconsent");
                requestPatientSignature = ht.get("requestpatientsignature");

            }
            OutputStream stream = response.getOutputStream();
            String resp = null;
            // A missing message or signature flag ends the request with this text and the default
            // status.
            if (singleMessage == null || requestPatientSignature == null) {
                stream
                        .write("no [singleMessage] | [requestPatientSignature] parameter(s) provided"
                                .getBytes());
                stream.flush();
                stream.close();
                return;
            }


            // Connector exceptions propagate before anything is written, so the outer catch can
            // still send a 500.
            resp = updateData(singleMessage, tipId, requestPatientSignature, patientConsent);

            // If updateData returns null, the concatenation yields the text null followed by CRLF.
            resp = resp + "\r\n";
            stream.write(resp.getBytes());

            stream.flush();

            stream.close();

            try {
                File l = new File("/velteLio/mycarenet/logs");
                // mkdir creates only the final directory, so its parent must already exist.
                if (!l.exists())
                    l.mkdir();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resp != null) {

                // Replaces any earlier file of the same name; a missing tipid gives a name ending
                // in --tipId=null.xml.
                FileOutputStream outputStream = new FileOutputStream(logFile(new File("/velteLio/mycarenet/logs"), FileName.getRad() + "--tipId=" + tipId + ".xml"), false);

                outputStream.write(resp.getBytes());
                outputStream.close();
            }
        } catch (Exception e) {
            server.log(e.getMessage());
            server.log(e.getClass().getName());
            e.printStackTrace();
            // After the stream has been closed the response is committed, so the error is only
            // logged.
            if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
            IOException {

        // GET is handled exactly like POST.
        doPost(request, response);

    }

    /**
     * Returns the connector's answer; a new connector object is built on each call and given the
     * shared server's token.
     */
    private String updateData(String singleMessage, String tipId,
                              String requestPatientSignature, String patientConsent) throws IntegrationModuleException {

        CommonIntegrationModuleImpl integrationModuleImpl = new CommonIntegrationModuleImpl("/velteLio/mycarenet/conf/connector-client.properties");


        integrationModuleImpl.loadSession(server.getToken());

        TIPSystemIntegrationModule integrationModule = new TIPSystemIntegrationModuleImpl(integrationModuleImpl, integrationModuleImpl);
        long ava = System.currentTimeMillis();
        String data = null;
        try {
            // Non-null because doPost checks it; only true, in any case, requests a signature.
            boolean signature = requestPatientSignature.equalsIgnoreCase("true");
            // A null consent maps to NULL, true in any case maps to TRUE, and any other text maps
            // to FALSE.
            ThreeStateBoolean consent = ThreeStateBoolean.NULL;
            if (patientConsent != null)
                consent = patientConsent.equalsIgnoreCase("true") ? ThreeStateBoolean.TRUE : ThreeStateBoolean.FALSE;

            System.out.println("########## SINGLE MESSAGE #####" + "\r\n" + singleMessage + "\r\n########## EGASSEM ELGNIS #####");
            byte[] singleMessageArray = singleMessage.getBytes();
            data = integrationModule.updateData(singleMessageArray, tipId, signature, consent);
            // Success clears the exception stored on the shared server; failure stores it before
            // rethrowing.
            server.setStackTraceNotMcn(null);
        } catch (IntegrationModuleException e) {
            server.setStackTraceNotMcn(e);
            throw e;
        }
        System.out.println(data);
        long apra = System.currentTimeMillis();
        System.out.println((apra - ava) + " millis");


        return data;
    }

    /**
     * Rejects a name whose canonical path leaves dir, so a tipId such as /../../x throws
     * IOException.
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
