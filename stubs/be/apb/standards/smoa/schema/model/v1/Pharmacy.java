/*
 * Stand-in for the APB JAXB type Pharmacy: a pharmacy and its BVAC documents.
 */
package be.apb.standards.smoa.schema.model.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Pharmacy {

	private String identification;
	private BvacList bvacList;

	public String getIdentification() {
		return identification;
	}

	public BvacList getBvacList() {
		return bvacList;
	}
}
