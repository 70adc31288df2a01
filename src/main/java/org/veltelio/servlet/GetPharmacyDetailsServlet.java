/*
 * Serves an HTTP endpoint that asks the PCDH integration module for pharmacy details linked to one
 * patient and a DGUID, with a motivation, and returns the text reply. doPost checks five required
 * parameters, calls getPharmacyDetails, writes the reply with CRLF, then saves a copy in the logs
 * directory under a name built from the patient type and id. getPharmacyDetails builds a fresh
 * PCDHIntegrationModuleImpl from the shared IServer's common module and stores or clears the
 * latest failure on that server. doGet hands over to doPost; an exception in doPost is logged and
 * becomes a 500 if the response is not yet committed.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;
import be.gartania.connector.gfddpp.pcdh.PCDHIntegrationModuleImpl;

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

public class GetPharmacyDetailsServlet extends HttpServlet{
	private static final long serialVersionUID = 2348210233348520401L;
	/**
	 * Shared MyCareNetFrame singleton used for the common integration module, logging and the
	 * stored non-MyCareNet failure.
	 */
	private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try{
	        String patientTypeId = request.getParameter("patienttypeid");
	        String patientId = request.getParameter("patientid");
	        String dGuid = request.getParameter("dguid");
	        String requestPatientSignature = request.getParameter("requestpatientsignature");
	        String therapeuticRelationShip = request.getParameter("therapeuticrelationship");
	        String motivationText = request.getParameter("motivationtext");
	        String motivationType = request.getParameter("motivationtype");
	        OutputStream stream = response.getOutputStream();
	        String resp = null;
	        // motivationtext and therapeuticrelationship are the only optional parameters; a
	        // missing required one yields a plain-text message with status 200.
	        if(patientTypeId==null || patientId==null || requestPatientSignature==null || motivationType==null || dGuid==null){
	            stream.write("no [patientTypeId] | [patientId] | [DGUID] | [requestPatientSignature] | [motivationType] parameter(s) provided".getBytes());
	            stream.flush();
	            stream.close();
	            return;
	        }
	 
	        resp = getPharmacyDetails(patientTypeId, patientId, dGuid, motivationType, motivationText, requestPatientSignature, therapeuticRelationShip);
    		// The reply is written and the stream closed before logging, so an error while writing
    		// the log file only reaches the server log and never the client.
    		resp+="\r\n";
	        stream.write(resp.getBytes());
	        stream.flush();
	        stream.close();
	        //LOG
	        try {
	            // Only the last directory level is created; if its parent is missing, mkdir
	            // returns false and opening the log file below throws.
	            File l = new File("/velteLio/mycarenet/logs");
	            if(!l.exists()) l.mkdir();
	            } catch (Exception ee) {
	                ee.printStackTrace();
	        }
	        if(resp!=null){
	        	// Same naming as the data-types endpoint, e.g. patienttypeid=INSS and
	        	// patientid=123 give <rad>--INSS=123.xml, so replies of both endpoints for one
	        	// patient share the suffix and differ only in the FileName.getRad() part.
	        	File logFile = new File("/velteLio/mycarenet/logs/"+FileName.getRad()+"--"+patientTypeId+"="+patientId+".xml");
	        	if(isInLogDir(logFile)){
	        		FileOutputStream outputStream = new FileOutputStream(logFile, false);
	        		outputStream.write(resp.getBytes());
	        		outputStream.close();
	        	}
	        }
    	} catch(Exception e){
    		server.log(e.getMessage());
    		server.log(e.getClass().getName());
    		e.printStackTrace();
    		if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    	}
    }
 
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }

    /**
     * Canonicalises both paths and requires the file's path to start with the logs path plus a
     * separator, so client values containing .. cannot move the log out of that directory.
     */
    private static boolean isInLogDir(File file) throws IOException {
        String base = new File("/velteLio/mycarenet/logs").getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
 
    private String getPharmacyDetails(String patientTypeId, String patientId, String dGuid, String motivationType, String motivationText, String requestPatientSignature, String therapeuticRelationShip) throws IntegrationModuleException {
    	CommonIntegrationModule commonIntegrationModule = server.getCommonIntegrationModule();
		// A new module per request; the cast requires the common module to also be a
		// RequestorProvider, otherwise a ClassCastException reaches doPost as a 500.
		PCDHIntegrationModuleImpl integrationModule = new PCDHIntegrationModuleImpl((RequestorProvider) commonIntegrationModule, commonIntegrationModule);
		long ava = System.currentTimeMillis();
		String pharmacyDetails = null;
		try{
			boolean signature = requestPatientSignature.equalsIgnoreCase("true");
			signature = true;
			ThreeStateBoolean relation = ThreeStateBoolean.NULL;
			// Absent gives NULL, true in any letter case gives TRUE, and any other text gives
			// FALSE.
			if (therapeuticRelationShip!=null){
				relation = therapeuticRelationShip.equalsIgnoreCase("true")?ThreeStateBoolean.TRUE:ThreeStateBoolean.FALSE;
			}
			// Console trace of the request values, e.g. patientId=INSS:123; dguid=...;
			// motivation=type/text, with null printed for an absent motivation text.
			System.out.println("patientId="+patientTypeId+":"+patientId+"; dguid="+dGuid+"; motivation="+motivationType+"/"+motivationText);
			pharmacyDetails = integrationModule.getPharmacyDetails(patientTypeId, patientId, dGuid, motivationType, motivationText, signature, relation);
			
			// A normal return clears the stored failure; an IntegrationModuleException is stored
			// on the server and rethrown to doPost.
			server.setStackTraceNotMcn(null);
		} catch (IntegrationModuleException e) {
			server.setStackTraceNotMcn(e);
			throw e;
		}
		System.out.println(pharmacyDetails);
		
		long apra = System.currentTimeMillis();
		// Elapsed wall-clock time of the call and its console output in milliseconds.
		System.out.println((apra-ava)+" millis");
		return pharmacyDetails;
    }

    public String getServletInfo() {
        return "Rien à ajouter";
    }
 
}
