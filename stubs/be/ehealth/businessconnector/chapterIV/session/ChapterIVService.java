/*
 * Stand-in for the eHealth connector's ChapterIVService (served by no registry).
 */
package be.ehealth.businessconnector.chapterIV.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementResponse;

public interface ChapterIVService {

	ConsultChap4MedicalAdvisorAgreementResponse consultChap4MedicalAdvisorAgreement(
			ConsultChap4MedicalAdvisorAgreementRequest request) throws TechnicalConnectorException;
}
