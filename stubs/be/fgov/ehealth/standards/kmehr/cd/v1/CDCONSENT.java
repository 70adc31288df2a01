/*
 * Stand-in for the eHealth connector's JAXB type CDCONSENT (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CDCONSENT {

	/**
	 * Marshals as child elements here; kmehr makes S and SV attributes.
	 */
	private String s;
	private String sv;
	private CDCONSENTvalues value;

	public String getS() {
		return s;
	}

	public void setS(String value) {
		this.s = value;
	}

	public String getSV() {
		return sv;
	}

	public void setSV(String value) {
		this.sv = value;
	}

	public CDCONSENTvalues getValue() {
		return value;
	}

	public void setValue(CDCONSENTvalues value) {
		this.value = value;
	}
}
