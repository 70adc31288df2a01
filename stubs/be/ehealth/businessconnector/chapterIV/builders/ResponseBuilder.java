/*
 * Stand-in for the eHealth connector's chapterIV ResponseBuilder (served by no registry): takes the
 * kmehr response out of the agreements service's answer.
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.businessconnector.chapterIV.domain.ChapterIVKmehrResponseWithTimeStampInfo;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementResponse;

public class ResponseBuilder {

	public ChapterIVKmehrResponseWithTimeStampInfo validateTimestampAndretrieveChapterIVKmehrResponseWithTimeStampInfo(
			ConsultChap4MedicalAdvisorAgreementResponse response) throws TechnicalConnectorException {
		if (response == null || response.getKmehrresponse() == null) {
			throw new TechnicalConnectorException("The answer holds no kmehr response");
		}
		ChapterIVKmehrResponseWithTimeStampInfo info = new ChapterIVKmehrResponseWithTimeStampInfo();
		info.setKmehrresponse(response.getKmehrresponse());
		return info;
	}
}
