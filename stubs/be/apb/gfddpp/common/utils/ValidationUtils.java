/*
 * Stand-in for the APB library's ValidationUtils (SKELETON, to be written).
 */
package be.apb.gfddpp.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.core.exceptions.IntegrationModuleException;

public class ValidationUtils {

	public static void validateSingleMessagePatientMaxDataSet(SingleMessage singleMessage)
			throws IntegrationModuleException {
	}
}
