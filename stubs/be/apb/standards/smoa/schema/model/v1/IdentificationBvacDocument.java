/*
 * Stand-in for the APB JAXB type IdentificationBvacDocument (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.model.v1;

public class IdentificationBvacDocument {

	public String getBarCode() {
		return null;
	}
}
