/*
 * Stand-in for the eHealth connector's HcPartyUtil (SKELETON, to be written).
 */
package be.ehealth.business.kmehrcommons;

import be.fgov.ehealth.standards.kmehr.schema.v1.HcpartyType;

public class HcPartyUtil {

	public static HcpartyType createProfessionalParty(String ssin, String nihii, String quality) {
		return new HcpartyType();
	}
}
