/*
 * Stand-in for the APB library's ValidationUtils: the patient maximum data set of a single
 * message is its id alone.
 */
package be.apb.gfddpp.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.core.exceptions.IntegrationModuleException;

public class ValidationUtils {

	/** The patient must be there with an id and nothing more. */
	public static void validateSingleMessagePatientMaxDataSet(SingleMessage singleMessage)
			throws IntegrationModuleException {
		SingleMessage.Patient patient = singleMessage.getPatient();
		if (patient == null || patient.getId() == null || patient.getId().trim().isEmpty()) {
			throw new IntegrationModuleException("Single message without patient id");
		}
		if (!patient.getOthers().isEmpty()) {
			throw new IntegrationModuleException("Patient data beyond the maximum data set (id only)");
		}
	}
}
