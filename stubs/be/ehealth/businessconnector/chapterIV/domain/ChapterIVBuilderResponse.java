/*
 * Stand-in for the eHealth connector's ChapterIVBuilderResponse (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.domain;

import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;

public class ChapterIVBuilderResponse {

	public ConsultChap4MedicalAdvisorAgreementRequest getConsultChap4MedicalAdvisorAgreementRequest() {
		return null;
	}
}
