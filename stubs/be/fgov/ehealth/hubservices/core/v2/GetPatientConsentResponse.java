/*
 * Stand-in for the eHealth connector's JAXB type GetPatientConsentResponse (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetPatientConsentResponse {

	private AcknowledgeType acknowledge;
	private List<ConsentType> consents;

	public AcknowledgeType getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(AcknowledgeType value) {
		this.acknowledge = value;
	}

	public List<ConsentType> getConsents() {
		if (consents == null) {
			consents = new ArrayList<ConsentType>();
		}
		return consents;
	}
}
