/*
 * Stand-in for the eHealth connector's JAXB type CDSEX (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CDSEX {

	/**
	 * Marshals as child elements here; kmehr makes S, SV and L attributes.
	 */
	private String s;
	private String sv;
	private String l;
	private CDSEXvalues value;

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

	public String getL() {
		return l;
	}

	public void setL(String value) {
		this.l = value;
	}

	public CDSEXvalues getValue() {
		return value;
	}

	public void setValue(CDSEXvalues value) {
		this.value = value;
	}
}
