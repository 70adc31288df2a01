/*
 * Stand-in for the eHealth connector's ChapterIVBuilderResponse (served by no registry): what the
 * consultation builder made.
 */
package be.ehealth.businessconnector.chapterIV.domain;

import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;

public class ChapterIVBuilderResponse {

	private final ConsultChap4MedicalAdvisorAgreementRequest request;

	public ChapterIVBuilderResponse(ConsultChap4MedicalAdvisorAgreementRequest request) {
		this.request = request;
	}

	public ConsultChap4MedicalAdvisorAgreementRequest getConsultChap4MedicalAdvisorAgreementRequest() {
		return request;
	}
}
