/*
 * Stand-in for the eHealth connector's chapterIV BuilderFactory (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class BuilderFactory {

	public static BuilderFactory getBuilderFactoryForSession() throws TechnicalConnectorException {
		return new BuilderFactory();
	}

	public ResponseBuilder getResponseBuilder() {
		return new ResponseBuilder();
	}

	public ConsultationBuilder getConsultationBuilder() {
		return new ConsultationBuilder();
	}
}
