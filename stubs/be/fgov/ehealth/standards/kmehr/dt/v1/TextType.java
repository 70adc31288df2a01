/*
 * Stand-in for the eHealth connector's JAXB type TextType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.dt.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class TextType {

	private String l;
	private String value;

	public String getL() {
		return l;
	}

	public void setL(String value) {
		this.l = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
