/*
 * Stand-in for the APB JAXB type PharmacyList (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.model.v1;

import java.util.ArrayList;
import java.util.List;

public class PharmacyList {

	public List<Pharmacy> getPharmacy() {
		return new ArrayList<Pharmacy>();
	}
}
