/*
 * Stand-in for the eHealth connector's CDConsentBuilderUtil (served by no registry).
 */
package be.ehealth.business.kmehrcommons;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENTvalues;

public class CDConsentBuilderUtil {

	public static CDCONSENT createCDConsent(String sv, CDCONSENTvalues value) {
		CDCONSENT cd = new CDCONSENT();
		cd.setS("CD-CONSENTTYPE");
		cd.setSV(sv);
		cd.setValue(value);
		return cd;
	}
}
