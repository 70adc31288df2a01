/*
 * Stand-in for the eHealth connector's JAXB type CDCONTENT (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CDCONTENT {

	/**
	 * Marshals as child elements here; kmehr makes S and SV attributes.
	 */
	private CDCONTENTschemes s;
	private String sv;
	private String value;

	public CDCONTENTschemes getS() {
		return s;
	}

	public void setS(CDCONTENTschemes value) {
		this.s = value;
	}

	public String getSV() {
		return sv;
	}

	public void setSV(String value) {
		this.sv = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
