/*
 * Stand-in for the connector library's ValidationUtils: checks of the single message's fields and
 * header, and of the TIP id (valid when the settings name it as default.tip.id).
 */
package be.gartania.connector.projects.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.core.utils.PropertyHandler;

public class ValidationUtils {

	private static final String GUID = "\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}";

	public static void validateIncomingFieldsRegisterData(byte[] singleMessage) throws IntegrationModuleException {
		if (singleMessage == null || singleMessage.length == 0) {
			throw new IntegrationModuleException("No single message");
		}
	}

	public static void validateExistingTipId(String tipId, PropertyHandler propertyHandler)
			throws IntegrationModuleException {
		if (tipId == null || !tipId.equals(propertyHandler.getProperty("default.tip.id"))) {
			throw new IntegrationModuleException("Unknown TIP id: " + tipId);
		}
	}

	public static void validateSingleMessageHeader(SingleMessage singleMessage) throws IntegrationModuleException {
		if (singleMessage.getHeader() == null) {
			throw new IntegrationModuleException("Single message without header");
		}
	}

	public static void validateSingleMessageSGuid(SingleMessage singleMessage) throws IntegrationModuleException {
		guid("SGuid", singleMessage.getHeader().getSGuid());
	}

	public static void validateSingleMessageDGuid(SingleMessage singleMessage) throws IntegrationModuleException {
		guid("DGuid", singleMessage.getHeader().getDGuid());
	}

	private static void guid(String name, String value) throws IntegrationModuleException {
		if (value == null || !value.matches(GUID)) {
			throw new IntegrationModuleException("Invalid " + name + ": " + value);
		}
	}
}
