/*
 * Stand-in for the APB JAXB type Pharmacy (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.model.v1;

public class Pharmacy {

	public String getIdentification() {
		return null;
	}

	public BvacList getBvacList() {
		return null;
	}
}
