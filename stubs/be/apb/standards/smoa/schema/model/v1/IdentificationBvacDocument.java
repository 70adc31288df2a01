/*
 * Stand-in for the APB JAXB type IdentificationBvacDocument: the identification of a BVAC document.
 */
package be.apb.standards.smoa.schema.model.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationBvacDocument {

	private String barCode;

	public String getBarCode() {
		return barCode;
	}
}
