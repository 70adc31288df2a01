/*
 * Stand-in for the connector library's MyCareNetIntegrationModule (served by no registry).
 */
package be.gartania.connector.mycarenet;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.mycarenet.domain.Insurability;

public interface MyCareNetIntegrationModule {

	Insurability getInsurabilityForPharmacist(String softwareHouse, String password, String pharmacyHolder,
			String pharmacySsin, String pharmacyNihii, String date, String type, String niss, String insurer,
			String membership, String packageName, String reference, String userReference)
			throws IntegrationModuleException;
}
