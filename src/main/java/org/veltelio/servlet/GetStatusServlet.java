/*
 * Serves the same sguid/dguid status request by calling getStatusMessages on the TIP system
 * connector with the shared IServer's session token. Before that call, getStatus writes a text
 * file of the pharmacy's identifiers, with the password masked, to the logs directory. After the
 * reply is streamed back with CRLF and the response closed, doPost makes sure the logs directory
 * exists and stores the reply as an XML file named from both GUIDs. Any failure is logged to the
 * IServer and becomes a 500 only while the response is still uncommitted.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.tipsystem.TIPSystemIntegrationModule;
import be.gartania.connector.gfddpp.tipsystem.TIPSystemIntegrationModuleImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.veltelio.tools.FileName;

public class GetStatusServlet extends HttpServlet {

    private static final long serialVersionUID = 2348210233348520411L;

    private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
	super.init(config);
    }

    @Override
    public void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	try {
	    String sGuid = request.getParameter("sguid");
	    String dGuid = request.getParameter("dguid");

	    OutputStream stream = response.getOutputStream();

	    String resp = getStatus(sGuid, dGuid);
	    resp = resp + "\r\n";
	    stream.write(resp.getBytes());
	    stream.flush();
	    stream.close();

	    // File.mkdir creates only the last directory level and reports failure by returning false
	    // rather than by throwing. The catch covers exceptions such as a SecurityException.
	    try {
		File l = new File("/velteLio/mycarenet/logs");
		if (!l.exists()) {
		    l.mkdir();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    if (resp != null) {
		FileOutputStream outputStream = new FileOutputStream(new File(
			"/velteLio/mycarenet/logs/" + FileName.getRad()
				+ "--GUIDS" + fileNamePart(sGuid) + "."
				+ fileNamePart(dGuid) + ".xml"),
			false);
		outputStream.write(resp.getBytes());
		outputStream.close();
	    }
	} catch (Exception e) {
	    server.log("" + e.getMessage());
	    server.log(e.getClass().getName());
	    e.printStackTrace();
	    if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
	}
    }

    // Keeps request values from changing the directory of the log file
    private static String fileNamePart(String value) {
	return String.valueOf(value).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    public void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	doPost(request, response);
    }

    private String getStatus(String sGuid, String dGuid)
	    throws IntegrationModuleException {

	// A new connector module is built from the properties file and loaded with the IServer token
	// on each call. The same object is passed as both arguments of the TIP module.
	CommonIntegrationModuleImpl integrationModuleImpl = new CommonIntegrationModuleImpl(
		"/velteLio/mycarenet/conf/connector-client.properties");
	integrationModuleImpl.loadSession(server.getToken());
	TIPSystemIntegrationModule integrationModule = new TIPSystemIntegrationModuleImpl(
		integrationModuleImpl, integrationModuleImpl);

	long ava = System.currentTimeMillis();
	// Pharmacy identifiers from the IServer, indexed by the IServer.PD_ constants. The call sits
	// outside the try below, so an exception from it propagates to doPost.
	String[] pd = server.getPharmacyData();
	// Failures while writing the parameter file, including an index outside the array, are only
	// printed, so the status call still runs.
	try {
	    FileOutputStream outputStream = new FileOutputStream(new File(
		    "/velteLio/mycarenet/logs/" + FileName.getRad() + "--GUIDS"
			    + fileNamePart(sGuid) + "." + fileNamePart(dGuid)
			    + ".txt"), false);
	    outputStream
		    .write("Parameters for GetInsurabilityForPharmacistRequest\r\n"
			    .getBytes());
	    outputStream.write((" password=******\r\n").getBytes());
	    outputStream.write((" pharmacyHolder=" + pd[IServer.PD_INAMI] + "\r\n").getBytes());
	    outputStream.write((" pharmacySSIN=" + pd[IServer.PD_NISS] + "\r\n").getBytes());
	    // The NIHII line joins the APB and modulo values with no separator.
	    outputStream
		    .write((" pharmacyNihii=" + pd[IServer.PD_APB] + pd[IServer.PD_MODULO] + "\r\n")
			    .getBytes());
	    outputStream.write((" type=F\r\n").getBytes());
	    outputStream.write((" packageName=packageName" + "\r\n").getBytes());
	    outputStream.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	String status = "";
	try {
	    status = integrationModule.getStatusMessages(sGuid, dGuid);
	    server.setStackTraceNotMcn(null);
	} catch (IntegrationModuleException e) {
	    server.setStackTraceNotMcn(e);
	    throw e;
	}
	System.out.println(status);
	long apra = System.currentTimeMillis();
	System.out.println("" + (apra - ava) + " millis");
	return status;
    }

    @Override
    public String getServletInfo() {
	return "Rien à ajouter";
    }
}
