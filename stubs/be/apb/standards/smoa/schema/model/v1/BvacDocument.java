/*
 * Stand-in for the APB JAXB type BvacDocument (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.model.v1;

public class BvacDocument {

	public IdentificationBvacDocument getIdentification() {
		return null;
	}
}
