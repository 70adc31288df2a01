/*
 * Stand-in for the eHealth connector's JAXB type PutPatientConsentResponse (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PutPatientConsentResponse {

	private AcknowledgeType acknowledge;

	public AcknowledgeType getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(AcknowledgeType value) {
		this.acknowledge = value;
	}
}
