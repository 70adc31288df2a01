/*
 * Stand-in for the APB JAXB type PharmacyList: the pharmacies of a BVAC event.
 */
package be.apb.standards.smoa.schema.model.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PharmacyList {

	private List<Pharmacy> pharmacy = new ArrayList<Pharmacy>();

	public List<Pharmacy> getPharmacy() {
		return pharmacy;
	}
}
