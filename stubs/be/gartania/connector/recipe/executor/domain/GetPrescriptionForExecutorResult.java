/*
 * Stand-in for the connector library's GetPrescriptionForExecutorResult (SKELETON, to be written).
 */
package be.gartania.connector.recipe.executor.domain;

public class GetPrescriptionForExecutorResult {

	public byte[] getPrescription() {
		return null;
	}
}
