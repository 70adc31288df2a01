/*
 * Stand-in for the eHealth connector's HcPartyUtil (served by no registry): the kmehr healthcare
 * party of a professional, from the SSIN, NIHII and quality given.
 */
package be.ehealth.business.kmehrcommons;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDHCPARTY;
import be.fgov.ehealth.standards.kmehr.id.v1.IDHCPARTY;
import be.fgov.ehealth.standards.kmehr.schema.v1.HcpartyType;

public class HcPartyUtil {

	public static HcpartyType createProfessionalParty(String ssin, String nihii, String quality) {
		HcpartyType party = new HcpartyType();
		party.getIds().add(id("ID-HCPARTY", nihii));
		party.getIds().add(id("INSS", ssin));
		CDHCPARTY cd = new CDHCPARTY();
		cd.setS("CD-HCPARTY");
		cd.setSV("1.1");
		cd.setValue(quality);
		party.getCds().add(cd);
		return party;
	}

	private static IDHCPARTY id(String s, String value) {
		IDHCPARTY id = new IDHCPARTY();
		id.setS(s);
		id.setSV("1.0");
		id.setValue(value);
		return id;
	}
}
