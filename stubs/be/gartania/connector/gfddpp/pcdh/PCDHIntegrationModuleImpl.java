/*
 * Stand-in for the connector library's PCDHIntegrationModuleImpl (the shared pharmaceutical data
 * system, GFD-DPP, can't be had: a small working replacement): answers from the data that the
 * TIPSystemIntegrationModuleImpl stand-in registered (see SharedData). Patients are found by their
 * id; the patient id type, data range, local data, signature and therapeutic relationship are
 * not used.
 */
package be.gartania.connector.gfddpp.pcdh;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.common.Session;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.PropertyHandler;
import be.gartania.connector.gfddpp.SharedData;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;

import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public class PCDHIntegrationModuleImpl implements PCDHIntegrationModule {

	public PCDHIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	/** The data types held for the patient. */
	public String getDataTypes(String patientTypeId, String patientId, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		Session.require();
		TreeSet<String> types = new TreeSet<String>();
		for (Properties data : SharedData.all()) {
			if (patientId.equals(data.getProperty("patient"))) {
				types.addAll(Arrays.asList(data.getProperty("types", "").split(",")));
			}
		}
		types.remove("");
		StringBuilder xml = new StringBuilder("<DataTypes patientId=\"" + SharedData.xml(patientId) + "\">");
		for (String type : types) {
			xml.append("\r\n<DataType>" + SharedData.xml(type) + "</DataType>");
		}
		return xml.append("\r\n</DataTypes>").toString();
	}

	/** The single messages held for the patient with events of the type; excludeOwnData leaves out this pharmacy's. */
	public String getData(String patientTypeId, String patientId, String dataType, String dataRange,
			boolean excludeOwnData, byte[] localData, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		Session.require();
		String pharmacy = PropertyHandler.getInstance().getProperty("pharmacy.nihii");
		StringBuilder xml = new StringBuilder("<Data patientId=\"" + SharedData.xml(patientId) + "\" dataType=\""
				+ SharedData.xml(dataType) + "\">");
		for (Properties data : SharedData.all()) {
			if (patientId.equals(data.getProperty("patient"))
					&& Arrays.asList(data.getProperty("types", "").split(",")).contains(dataType)
					&& !(excludeOwnData && String.valueOf(pharmacy).equals(data.getProperty("pharmacy")))) {
				xml.append("\r\n" + data.getProperty("message").replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim());
			}
		}
		return xml.append("\r\n</Data>").toString();
	}

	/** The pharmacy that registered the data of the DGuid for the patient. */
	public String getPharmacyDetails(String patientTypeId, String patientId, String dGuid,
			String motivationType, String motivationText, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		Session.require();
		Properties data = SharedData.get(dGuid);
		if (data == null || !patientId.equals(data.getProperty("patient"))) {
			throw new IntegrationModuleException("No data " + dGuid + " for patient " + patientId);
		}
		return "<PharmacyDetails dguid=\"" + SharedData.xml(dGuid) + "\" nihii=\""
				+ SharedData.xml(data.getProperty("pharmacy")) + "\"/>";
	}
}
