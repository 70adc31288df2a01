/*
 * Stand-in for the connector library's PCDHIntegrationModuleImpl (SKELETON, to be written).
 */
package be.gartania.connector.gfddpp.pcdh;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;

public class PCDHIntegrationModuleImpl implements PCDHIntegrationModule {

	public PCDHIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public String getDataTypes(String patientTypeId, String patientId, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public String getData(String patientTypeId, String patientId, String dataType, String dataRange,
			boolean excludeOwnData, byte[] localData, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public String getPharmacyDetails(String patientTypeId, String patientId, String dGuid,
			String motivationType, String motivationText, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}
}
