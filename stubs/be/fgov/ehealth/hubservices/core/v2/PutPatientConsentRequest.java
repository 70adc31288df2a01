/*
 * Stand-in for the eHealth connector's JAXB type PutPatientConsentRequest (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PutPatientConsentRequest {

	private AuthorWithPatientType author;
	private ConsentType consent;

	public AuthorWithPatientType getAuthor() {
		return author;
	}

	public void setAuthor(AuthorWithPatientType value) {
		this.author = value;
	}

	public ConsentType getConsent() {
		return consent;
	}

	public void setConsent(ConsentType value) {
		this.consent = value;
	}
}
