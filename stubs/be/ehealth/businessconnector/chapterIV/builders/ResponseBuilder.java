/*
 * Stand-in for the eHealth connector's chapterIV ResponseBuilder (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.businessconnector.chapterIV.domain.ChapterIVKmehrResponseWithTimeStampInfo;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementResponse;

public class ResponseBuilder {

	public ChapterIVKmehrResponseWithTimeStampInfo validateTimestampAndretrieveChapterIVKmehrResponseWithTimeStampInfo(
			ConsultChap4MedicalAdvisorAgreementResponse response) throws TechnicalConnectorException {
		throw new TechnicalConnectorException("TODO");
	}
}
