/*
 * Stand-in for the APB JAXB type BvacDocument: a BVAC document.
 */
package be.apb.standards.smoa.schema.model.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class BvacDocument {

	private IdentificationBvacDocument identification;

	public IdentificationBvacDocument getIdentification() {
		return identification;
	}
}
