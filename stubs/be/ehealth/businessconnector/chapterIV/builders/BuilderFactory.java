/*
 * Stand-in for the eHealth connector's chapterIV BuilderFactory (served by no registry): hands out
 * the builders while a session is current.
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.gartania.connector.common.Session;

public class BuilderFactory {

	public static BuilderFactory getBuilderFactoryForSession() throws TechnicalConnectorException {
		Session.requireTechnical();
		return new BuilderFactory();
	}

	public ResponseBuilder getResponseBuilder() {
		return new ResponseBuilder();
	}

	public ConsultationBuilder getConsultationBuilder() {
		return new ConsultationBuilder();
	}
}
