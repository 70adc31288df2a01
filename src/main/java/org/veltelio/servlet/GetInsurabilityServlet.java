/*
 * Answers an HTTP request for a patient's insurability by querying the MyCareNet integration
 * module on behalf of the pharmacy and returning the XML of the result. doPost identifies the
 * patient by niss or by the oa and matricule pair, turns the optional date into a Timestamp, calls
 * getInsurability, writes the XML to the response and keeps a copy in the logs directory.
 * getInsurability takes the pharmacy identifiers from the shared IServer, normalises the two
 * reference parameters and records or clears the last MyCareNet failure on that server. doGet
 * hands over to doPost, and an exception in doPost is logged and becomes a 500 if nothing has been
 * sent yet.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.mycarenet.MyCareNetIntegrationModule;
import be.gartania.connector.mycarenet.MyCareNetIntegrationModuleImpl;
import be.gartania.connector.mycarenet.domain.Insurability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.datatype.XMLGregorianCalendar;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.veltelio.tools.FileName;
import org.veltelio.tools.Tempora;

public class GetInsurabilityServlet extends HttpServlet{
	private static final long serialVersionUID = 2345210223348520403L;
	/**
	 * Software-house name and password passed as the first two arguments of
	 * getInsurabilityForPharmacist.
	 */
	private static final String softwareHouse = "SOFTWARE_HOUSE_PLACEHOLDER";
	private static final String passSoft = "PASSWORD_PLACEHOLDER";
	/**
	 * Shared MyCareNetFrame singleton supplying the integration module, pharmacy data, logging and
	 * the stored MyCareNet failure.
	 */
	private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {			
	        String nissPatient = request.getParameter("niss");
	        String oaPatient = request.getParameter("oa");
	        String matPatient = request.getParameter("matricule");
	        String date = request.getParameter("date");
	        String ref = request.getParameter("reference");
	        String userRef = request.getParameter("userreference");

	        // Both lines can be written for one request when niss and matricule are both given.
	        if (nissPatient!=null) server.log("ASK niss/date: "+nissPatient+"/"+date);
	        if (matPatient!=null) server.log("ASK oa/mat/date: "+oaPatient+":"+matPatient+"/"+date);

	        OutputStream stream = response.getOutputStream();
	        String resp = null;
	        // Either niss alone or both oa and matricule must be present; all three values are
	        // still passed through unchanged to the remote call.
	        if(nissPatient==null && (oaPatient==null || matPatient==null)){
	            stream.write("no [niss]|[oa&matricule] parameter(s) provided".getBytes());
	            stream.flush();
	            stream.close();
	            return;
	        }
	 
	        Timestamp stamp = null;
	        // Parsing falls through three levels: text in yyyy-mm-dd hh:mm:ss form is used as is,
	        // a bare yyyy-mm-dd gets midnight appended, and any other text falls back to
	        // Tempora.now(); a missing date also uses now.
	        if(date!=null){
	            try{
	                stamp = Timestamp.valueOf(date);
	            }catch(Exception e){
	                try{
	                    stamp = Timestamp.valueOf(date+" 00:00:00");
	                }catch(Exception ee){
	                    stamp = Tempora.now();
	                }
	            }
	        }
	        else stamp = Tempora.now();
	        
	        resp = getInsurability(stamp,nissPatient,oaPatient,matPatient,ref, userRef,0);
    		resp+="\r\n";
	        stream.write(resp.getBytes());
	        stream.flush();
	        stream.close();
	        //LOG
	        try {
	            File l = new File("/velteLio/mycarenet/logs");
	            if(!l.exists()) l.mkdir();
	            } catch (Exception ee) {
	                ee.printStackTrace();
	        }
	        if(resp!=null){
	        	// The name always uses the niss parameter, so a request made by oa and matricule
	        	// alone is logged as <rad>--NISS=null.xml.
	        	File logFile = new File("/velteLio/mycarenet/logs/"+FileName.getRad()+"--NISS="+nissPatient+".xml");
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
     * Both paths are canonicalised and the file must lie below the logs directory plus a
     * separator, so a niss value containing .. segments cannot place the log elsewhere.
     */
    private static boolean isInLogDir(File file) throws IOException {
        String base = new File("/velteLio/mycarenet/logs").getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
 
	private String getInsurability(Timestamp date, String nissPatient, String oaPatient, String matPatient, String reference, String userReference, int voide) throws IntegrationModuleException {
		// Both references must parse as an int; null or text such as abc becomes 10, while a
		// numeric value such as 42 is kept as its original string.
		if (reference==null) reference="10";
		try{
			Integer.parseInt(reference);
		}catch(Exception e){
			reference="10";
		}
		if (userReference==null) userReference="10";
		try{
			Integer.parseInt(userReference);
		}catch(Exception e){
			userReference="10";
		}
		CommonIntegrationModule commonIntegrationModule = server.getCommonIntegrationModule();
		System.out.println("CommonIntegrationModule="+commonIntegrationModule);
		// The cast requires the common module to also be a RequestorProvider; a ClassCastException
		// would reach doPost and become a 500.
		MyCareNetIntegrationModule integrationModule = new MyCareNetIntegrationModuleImpl((RequestorProvider) commonIntegrationModule, commonIntegrationModule);
		long ava = System.currentTimeMillis();
		// The pharmacy data array is read by IServer index constants: INAMI and NISS go in as
		// separate arguments, while the APB number and its modulo are concatenated into one.
		String[] pd = server.getPharmacyData();
		// The chosen Timestamp is converted to an XMLGregorianCalendar, and its toString text is
		// what the remote call receives as the date.
		XMLGregorianCalendar calendar = Tempora.hincEtNunc(date);
		Insurability insur = null;
		try{
			insur = integrationModule.getInsurabilityForPharmacist(softwareHouse, passSoft, pd[IServer.PD_INAMI], pd[IServer.PD_NISS], pd[IServer.PD_APB]+pd[IServer.PD_MODULO], calendar.toString(), "F", nissPatient, oaPatient, matPatient, "packageName", reference, userReference);
			
			// A normal return clears the stored MyCareNet failure; an IntegrationModuleException
			// is stored on the server and rethrown to doPost.
			server.setStackTraceMcn(null);
		} catch (IntegrationModuleException e) {
			server.setStackTraceMcn(e);
			throw e;
		}
		System.out.println(insur);
		long apra = System.currentTimeMillis();
		System.out.println((apra-ava)+" millis");
		// Only the XML of the Insurability result goes back to the client.
		return insur.getXml();
	}

    
	

	public String getServletInfo() {
		return "Rien à ajouter";
	}
	
	
}
