/*
 * Stand-in for the connector library's TIPSystemIntegrationModule (served by no registry).
 */
package be.gartania.connector.gfddpp.tipsystem;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;

public interface TIPSystemIntegrationModule {

	String registerData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException;

	String updateData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException;

	void revokeData(byte[] singleMessage, String tipId, boolean requestPatientSignature,
			ThreeStateBoolean patientConsent) throws IntegrationModuleException;

	String getStatusMessages(String sGuid, String dGuid) throws IntegrationModuleException;
}
