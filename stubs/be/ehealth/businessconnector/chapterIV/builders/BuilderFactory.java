/*
 * Stand-in for the eHealth connector's chapterIV BuilderFactory (served by no registry): hands out
 * the builders while a session is current.
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.businessconnector.chapterIV.session.ChapterIVServiceImpl;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class BuilderFactory {

	public static BuilderFactory getBuilderFactoryForSession() throws TechnicalConnectorException {
		ChapterIVServiceImpl.requireSession();
		return new BuilderFactory();
	}

	public ResponseBuilder getResponseBuilder() {
		return new ResponseBuilder();
	}

	public ConsultationBuilder getConsultationBuilder() {
		return new ConsultationBuilder();
	}
}
