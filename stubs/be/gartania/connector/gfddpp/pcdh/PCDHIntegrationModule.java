/*
 * Stand-in for the connector library's PCDHIntegrationModule (served by no registry).
 */
package be.gartania.connector.gfddpp.pcdh;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.gfddpp.domain.ThreeStateBoolean;

public interface PCDHIntegrationModule {

	String getData(String patientTypeId, String patientId, String dataType, String dataRange,
			boolean excludeOwnData, byte[] localData, boolean requestPatientSignature,
			ThreeStateBoolean therapeuticRelationship) throws IntegrationModuleException;
}
