/*
 * Stand-in for the eHealth connector's chapterIV ConsultationBuilder (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.businessconnector.chapterIV.domain.ChapterIVBuilderResponse;
import be.ehealth.businessconnector.chapterIV.domain.ChapterIVReferences;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;

import org.joda.time.DateTime;

public class ConsultationBuilder {

	public ChapterIVBuilderResponse build(FolderType folder, boolean test, ChapterIVReferences references,
			DateTime agreementStartDate) throws TechnicalConnectorException {
		throw new TechnicalConnectorException("TODO");
	}
}
