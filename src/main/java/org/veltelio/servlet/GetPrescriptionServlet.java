/*
 * Lets an HTTP client fetch a prescription by its RID or change its status through the executor
 * integration module. doPost validates the operation and rid parameters, calls getPrescription,
 * writes the result with CRLF and saves a copy in the logs directory. getPrescription opens a new
 * session from the connector properties file and the IServer token on every call, then runs the
 * action matching the operation. doGet hands over to doPost, and an exception in doPost is logged
 * and becomes a 500 while the response is uncommitted.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.recipe.executor.ExecutorIntegrationModule;
import be.gartania.connector.recipe.executor.ExecutorIntegrationModuleImpl;
import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;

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

public class GetPrescriptionServlet extends HttpServlet{
	private static final long serialVersionUID = 2345210223348520410L;
	private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try{
	        String rid = request.getParameter("rid");
	        String ope = request.getParameter("operation");
	        // Logged before validation, so an absent value appears as null in the server log.
	        server.log(ope+" RID: "+rid);
	        OutputStream stream = response.getOutputStream();
	        String resp = null;
	        // operation is checked before rid, so a request missing both is told only about
	        // operation.
	        if(ope==null){
	            stream.write("no [operation] parameter provided".getBytes());
	            stream.flush();
	            stream.close();
	            return;
	        }
	        if(rid==null){
	            stream.write("no [rid] parameter provided".getBytes());
	            stream.flush();
	            stream.close();
	            return;
	        }
	        // Accepted values are get, feed, do, undo and arc, compared case-sensitively, so GET
	        // is refused; a refusal is plain text with status 200.
	        if(!(ope.equals("get") || ope.equals("feed") || ope.equals("do") || ope.equals("undo") || ope.equals("arc"))){
	        	stream.write(("invalid [operation] parameter : "+ope+" (must be 'get', 'do', 'undo', 'feed', 'list' or 'arc')").getBytes());
	            stream.flush();
	            stream.close();
	        	return;
	        }
	        
	        resp = getPrescription(ope, rid);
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
	        	// The file name carries the raw rid, e.g. rid=ABC gives <rad>--PRES.RID=ABC.xml,
	        	// and the containment check below keeps it inside the logs directory.
	        	File logFile = new File("/velteLio/mycarenet/logs/"+FileName.getRad()+"--PRES.RID="+rid+".xml");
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
     * Both paths are canonicalised and the file must start with the logs path plus a separator,
     * which also rejects a sibling directory such as logs2.
     */
    private static boolean isInLogDir(File file) throws IOException {
        String base = new File("/velteLio/mycarenet/logs").getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
 
	private String getPrescription(String ope, String rid) throws IntegrationModuleException {
        // A new session is built on each request from the server's current token, so a renewed
        // token takes effect on the next call.
        CommonIntegrationModuleImpl impl = new CommonIntegrationModuleImpl("/velteLio/mycarenet/conf/connector-client.properties");
        impl.loadSession(server.getToken());
        ExecutorIntegrationModule module = new ExecutorIntegrationModuleImpl(impl, impl);
        // Starts empty; only get, arc, do and undo assign it below.
        String out = "";
        if(ope.equals("get")){
        	GetPrescriptionForExecutorResult prescription = module.getPrescription(rid);
        	// The prescription bytes are decoded with the platform default charset.
        	out = new String(prescription.getPrescription());
        }
        if(ope.equals("arc")){
        	module.markAsArchived(rid);
        	// Status changes return the fixed text done; a failed change leaves this method by
        	// exception and reaches doPost's catch instead.
        	out = "done";
        }
        if(ope.equals("do")){
        	module.markAsDelivered(rid);
        	out = "done";
        }
        if(ope.equals("undo")){
        	module.markAsUndelivered(rid);
        	out = "done";
        }
		System.out.println(out);
		return out;
	}
 
 
	
	
    
	

	public String getServletInfo() {
		return "Rien à ajouter";
	}
	
	
}
