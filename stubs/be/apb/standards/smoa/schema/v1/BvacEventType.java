/*
 * Stand-in for the APB JAXB type BvacEventType (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.v1;

import be.apb.standards.smoa.schema.model.v1.PharmacyList;

public class BvacEventType {

	public PharmacyList getPharmacyList() {
		return null;
	}
}
