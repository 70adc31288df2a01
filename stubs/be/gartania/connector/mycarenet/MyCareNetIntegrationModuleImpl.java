/*
 * Stand-in for the connector library's MyCareNetIntegrationModuleImpl (SKELETON, to be written).
 */
package be.gartania.connector.mycarenet;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.mycarenet.domain.Insurability;

public class MyCareNetIntegrationModuleImpl implements MyCareNetIntegrationModule {

	public MyCareNetIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public Insurability getInsurabilityForPharmacist(String softwareHouse, String password, String pharmacyHolder,
			String pharmacySsin, String pharmacyNihii, String date, String type, String niss, String insurer,
			String membership, String packageName, String reference, String userReference)
			throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}
}
