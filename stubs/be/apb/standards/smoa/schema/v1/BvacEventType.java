/*
 * Stand-in for the APB JAXB type BvacEventType: an event with the list of pharmacies.
 */
package be.apb.standards.smoa.schema.v1;

import be.apb.standards.smoa.schema.model.v1.PharmacyList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class BvacEventType extends SingleMessage.Event {

	private PharmacyList pharmacyList;

	public PharmacyList getPharmacyList() {
		return pharmacyList;
	}
}
