/*
 * Stand-in for the connector library's TIPSystemIntegrationModuleImpl (the shared pharmaceutical
 * data system, GFD-DPP, can't be had: a small working replacement, see SharedData for its store).
 * A single message is read and checked (the ValidationUtils); registerData stores it under its
 * DGuid for this pharmacy (pharmacy.nihii), updateData replaces and revokeData removes a stored
 * one; each call is added to the status messages of its SGuid and DGuid.
 */
package be.gartania.connector.gfddpp.tipsystem;

import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.common.Session;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.JaxContextCentralizer;
import be.gartania.connector.core.utils.PropertyHandler;
import be.gartania.connector.gfddpp.SharedData;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;
import be.gartania.connector.projects.common.utils.ValidationUtils;

import java.util.Properties;
import java.util.TreeSet;

public class TIPSystemIntegrationModuleImpl implements TIPSystemIntegrationModule {

	public TIPSystemIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public PropertyHandler getPropertyHandler() {
		return PropertyHandler.getInstance();
	}

	public JaxContextCentralizer getJaxContextCentralizer() {
		return new JaxContextCentralizer();
	}

	public String registerData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException {
		// In this stub the message goes to a local store and the answer is a short XML made here,
		// where the library's class sends it to the GFD-DPP system and returns that system's
		// answer.
		return store("registered", singleMessage, tipId, requestPatientSignature, patientConsent);
	}

	public String updateData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException {
		return store("updated", singleMessage, tipId, requestPatientSignature, patientConsent);
	}

	public void revokeData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException {
		store("revoked", singleMessage, tipId, requestPatientSignature, patientConsent);
	}

	/** Registers, updates or revokes the data of the message's DGuid; answers what was done. */
	private String store(String action, byte[] bytes, String tipId, boolean signature, ThreeStateBoolean consent)
			throws IntegrationModuleException {
		SingleMessage message = read(bytes);
		String sGuid = message.getHeader().getSGuid();
		String dGuid = message.getHeader().getDGuid();
		String pharmacy = getPropertyHandler().getProperty("pharmacy.nihii");
		TreeSet<String> types = new TreeSet<String>();
		for (SingleMessage.Event event : message.getEvents()) {
			if (event.getType() != null) {
				types.add(event.getType());
			}
		}
		String typeList = String.join(",", types);
		Properties data = null;
		if (!action.equals("revoked")) {
			data = new Properties();
			data.setProperty("sguid", sGuid);
			data.setProperty("patient", message.getPatient().getId());
			data.setProperty("types", typeList);
			data.setProperty("pharmacy", String.valueOf(pharmacy));
		}
		synchronized (SharedData.class) {
			if ((SharedData.get(dGuid) == null) != action.equals("registered")) {
				throw new IntegrationModuleException(action.equals("registered") ? "DGuid " + dGuid
						+ " already registered" : "Unknown DGuid: " + dGuid);
			}
			SharedData.put(dGuid, data, bytes);
			SharedData.status(sGuid, dGuid, action, pharmacy, tipId, String.valueOf(signature),
					String.valueOf(consent));
		}
		return "<" + action + " sguid=\"" + sGuid + "\" dguid=\"" + dGuid + "\" patient=\""
				+ SharedData.xml(message.getPatient().getId()) + "\" types=\"" + SharedData.xml(typeList)
				+ "\"/>";
	}

	private SingleMessage read(byte[] bytes) throws IntegrationModuleException {
		Session.require();
		ValidationUtils.validateIncomingFieldsRegisterData(bytes);
		SingleMessage message;
		try {
			message = (SingleMessage) getJaxContextCentralizer().toObject(SingleMessage.class, bytes);
		} catch (Exception e) {
			throw new IntegrationModuleException("Single message not readable: " + e, e);
		}
		ValidationUtils.validateSingleMessageHeader(message);
		ValidationUtils.validateSingleMessageSGuid(message);
		ValidationUtils.validateSingleMessageDGuid(message);
		be.apb.gfddpp.common.utils.ValidationUtils.validateSingleMessagePatientMaxDataSet(message);
		return message;
	}

	/** What was done under an SGuid and DGuid, in order. */
	public String getStatusMessages(String sGuid, String dGuid) throws IntegrationModuleException {
		// In this stub the status messages are read from the local status.txt, which only this
		// stub's own calls fill, not from the GFD-DPP system.
		Session.require();
		StringBuilder xml = new StringBuilder("<StatusMessages sguid=\"" + SharedData.xml(sGuid) + "\" dguid=\""
				+ SharedData.xml(dGuid) + "\">");
		for (String[] line : SharedData.statusLines()) {
			if (line[1].equals(sGuid) && line[2].equals(dGuid)) {
				xml.append("\r\n<StatusMessage time=\"" + line[0] + "\" action=\"" + line[3] + "\" pharmacy=\""
						+ SharedData.xml(line[4]) + "\" tipId=\"" + SharedData.xml(line[5])
						+ "\" requestPatientSignature=\"" + line[6] + "\" patientConsent=\"" + line[7] + "\"/>");
			}
		}
		return xml.append("\r\n</StatusMessages>").toString();
	}
}
