/*
 * Stand-in for the eHealth connector's JAXB type GetPatientConsentRequest (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetPatientConsentRequest {

	private AuthorWithPatientType author;
	private SelectGetPatientConsentType select;

	public AuthorWithPatientType getAuthor() {
		return author;
	}

	public void setAuthor(AuthorWithPatientType value) {
		this.author = value;
	}

	public SelectGetPatientConsentType getSelect() {
		return select;
	}

	public void setSelect(SelectGetPatientConsentType value) {
		this.select = value;
	}
}
