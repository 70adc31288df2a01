/*
 * Serves GET and POST by fetching a patient's shared data through the PCDH integration module and
 * returning it as the reply body. doPost checks six required parameters, calls getData, and writes
 * the result followed by CRLF. It then saves the same text to a per-request XML file in the
 * mycarenet log folder. getData turns the text flags into booleans, a three-state relation and
 * hex-decoded local data before the module call. It also records on the shared server object
 * either the last failure or that there was none.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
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
import org.veltelio.tools.Hexa;

public class GetDataServlet extends HttpServlet {

	private static final long serialVersionUID = 2348210233348520402L;

	private IServer server = MyCareNetFrame.INSTANCE;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			String patientTypeId = request.getParameter("patienttypeid");
			String patientId = request.getParameter("patientid");
			String dataType = request.getParameter("datatype");
			String dataRange = request.getParameter("datarange");
			String excludeOwnData = request.getParameter("excludeowndata");
			String localData = request.getParameter("localdata");
			String requestPatientSignature = request.getParameter("requestpatientsignature");
			String therapeuticRelationShip = request.getParameter("therapeuticrelationship");

			OutputStream stream = response.getOutputStream();
			String resp = null;

			// localdata and therapeuticrelationship are optional; the other six must be present,
			// otherwise the reply is only this message, with the default status.
			if (patientTypeId == null
					|| patientId == null
					|| dataType == null
					|| dataRange == null
					|| excludeOwnData == null
					|| requestPatientSignature == null) {
				stream.write("no [patientTypeId] | [patientId] | [dataType] | [dataRange] | [excludeOwnData] | [requestPatientSignature] parameter(s) provided"
						.getBytes());
				stream.flush();
				stream.close();
				return;
			}
			else {
				resp = getData(patientTypeId, patientId, dataType, dataRange, excludeOwnData, localData, requestPatientSignature, therapeuticRelationShip);
			}

			resp = resp + "\r\n";
			stream.write(resp.getBytes());
			stream.flush();
			stream.close();
			try {
				// mkdir creates only the last folder; if a parent is missing, no directory is made
				// and the FileOutputStream below throws after the reply has already been sent.
				File l = new File("/velteLio/mycarenet/logs");
				if (!l.exists()) {
					l.mkdir();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each file name is FileName.getRad() followed by type=id, and the file is opened with
			// append set to false, so a repeated name overwrites the earlier file.
			if (resp != null) {
				// path separators are stripped so the log file stays inside the log folder
				FileOutputStream outputStream =
						new FileOutputStream(new File("/velteLio/mycarenet/logs/" + FileName.getRad() + "--"
								+ patientTypeId.replaceAll("[\\\\/]", "_") + "="
								+ patientId.replaceAll("[\\\\/]", "_") + ".xml"), false);

				outputStream.write(resp.getBytes());
				outputStream.close();
			}

		} catch (Exception e) {
			server.log(e.getMessage());
			server.log(e.getClass().getName());
			e.printStackTrace();
			// sendError works only before the reply is committed; a failure while writing the log
			// file happens after the stream was closed, so nothing more is sent then.
			if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	private String getData(
			String patientTypeId,
			String patientId,
			String dataType,
			String dataRange,
			String excludeOwnData,
			String localData,
			String requestPatientSignature,
			String therapeuticRelationShip) throws IntegrationModuleException {

		// get common integration module
		CommonIntegrationModuleImpl integrationModuleImpl = server.getCommonIntegrationModule();

		// creating pcdh integration module
		PCDHIntegrationModuleImpl impl =
				new PCDHIntegrationModuleImpl(integrationModuleImpl, integrationModuleImpl);
		long ava = System.currentTimeMillis();
		String data = null;
		try {
			// Each flag is true only for the text "true" in any letter case; anything else is
			// false.
			boolean signature = requestPatientSignature.equalsIgnoreCase("true");
			boolean exclude = excludeOwnData.equalsIgnoreCase("true");
			// An absent therapeuticrelationship stays NULL, the third state, which is distinct
			// from an explicit false.
			ThreeStateBoolean relation = ThreeStateBoolean.NULL;
			if (therapeuticRelationShip != null) {
				relation = therapeuticRelationShip.equalsIgnoreCase("true")
						? ThreeStateBoolean.TRUE
						: ThreeStateBoolean.FALSE;
			}
			// Local data arrives as hex text and is decoded to bytes; when absent it stays null.
			byte[] locals = localData == null ? null : Hexa.hexaToByteArray(localData);
			System.out.println("getData(patientTypeId=" + patientTypeId + "; patientId=" + patientId
					+ "; dataType="
					+ dataType + "; dataRange=" + dataRange + "; exclude=" + exclude + "; locals="
					+ locals + "; signature=" + signature + "; relation=" + relation
					+ ")");
			data = impl.getData(patientTypeId, patientId, dataType, dataRange, exclude, locals, signature
					, relation);
			// A successful call clears the stored trace and a failure stores it, so the server
			// holds the outcome of the most recent call.
			server.setStackTraceNotMcn(null);
		} catch (IntegrationModuleException e) {
			e.printStackTrace();
			server.setStackTraceNotMcn(e);
			throw e;
		}

		System.out.println(data);
		// The measured time runs from just after the module is created until the data call
		// returns.
		long apra = System.currentTimeMillis();
		System.out.println((apra - ava) + " millis");
		return data;
	}

	public String getServletInfo() {
		return "Rien à ajouter";
	}
}
