/*
 * Stand-in for the connector library's ValidationUtils (SKELETON, to be written).
 */
package be.gartania.connector.projects.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.PropertyHandler;

public class ValidationUtils {

	public static void validateIncomingFieldsRegisterData(byte[] singleMessage) throws IntegrationModuleException {
	}

	public static void validateExistingTipId(String tipId, PropertyHandler propertyHandler)
			throws IntegrationModuleException {
	}

	public static void validateSingleMessageHeader(SingleMessage singleMessage) throws IntegrationModuleException {
	}

	public static void validateSingleMessageSGuid(SingleMessage singleMessage) throws IntegrationModuleException {
	}

	public static void validateSingleMessageDGuid(SingleMessage singleMessage) throws IntegrationModuleException {
	}
}
