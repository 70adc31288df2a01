/*
 * Stand-in for the eHealth JAXB type ConsultChap4MedicalAdvisorAgreementResponse (served by no
 * registry): the chapter IV agreements service's answer, carrying its kmehr response.
 */
package be.fgov.ehealth.chap4.protocol.v1;

import be.fgov.ehealth.medicalagreement.core.v1.Kmehrresponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConsultChap4MedicalAdvisorAgreementResponse {

	private Kmehrresponse kmehrresponse;

	public Kmehrresponse getKmehrresponse() {
		return kmehrresponse;
	}

	public void setKmehrresponse(Kmehrresponse value) {
		this.kmehrresponse = value;
	}
}
