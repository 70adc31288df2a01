/*
 * Stand-in for the connector library's TIPSystemIntegrationModuleImpl (SKELETON, to be written).
 */
package be.gartania.connector.gfddpp.tipsystem;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.JaxContextCentralizer;
import be.gartania.connector.core.utils.PropertyHandler;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;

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
		throw new IntegrationModuleException("TODO");
	}

	public String updateData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public void revokeData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public String getStatusMessages(String sGuid, String dGuid) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}
}
