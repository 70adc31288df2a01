/*
 * Stand-in for the connector library's GetPrescriptionForExecutorResult (served by no registry):
 * the prescription's content.
 */
package be.gartania.connector.recipe.executor.domain;

public class GetPrescriptionForExecutorResult {

	private byte[] prescription;

	public byte[] getPrescription() {
		return prescription;
	}

	public void setPrescription(byte[] prescription) {
		this.prescription = prescription;
	}
}
