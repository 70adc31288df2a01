/*
 * Stand-in for the eHealth connector's JAXB type SexType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDSEX;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class SexType {

	private CDSEX cd;

	public CDSEX getCd() {
		return cd;
	}

	public void setCd(CDSEX value) {
		this.cd = value;
	}
}
