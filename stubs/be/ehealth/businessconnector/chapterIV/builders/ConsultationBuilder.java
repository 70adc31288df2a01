/*
 * Stand-in for the eHealth connector's chapterIV ConsultationBuilder (served by no registry): makes
 * the consultation request (patient NISS, CNK of the "chapter4reference" item, consultation start
 * date) from a kmehr folder.
 */
package be.ehealth.businessconnector.chapterIV.builders;

import be.ehealth.businessconnector.chapterIV.domain.ChapterIVBuilderResponse;
import be.ehealth.businessconnector.chapterIV.domain.ChapterIVReferences;
import be.ehealth.businessconnector.chapterIV.utils.FolderTypeUtils;
import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENT;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENTschemes;
import be.fgov.ehealth.standards.kmehr.schema.v1.ContentType;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;

import org.joda.time.DateTime;

public class ConsultationBuilder {

	/**
	 * The test flag and the references are ignored; the request's SSIN is the patient's first id
	 * whatever its scheme, and with several CD-DRUG-CNK codes the last one wins.
	 */
	public ChapterIVBuilderResponse build(FolderType folder, boolean test, ChapterIVReferences references,
			DateTime agreementStartDate) throws TechnicalConnectorException {
		if (folder.getPatient() == null || folder.getPatient().getIds().isEmpty()) {
			throw new TechnicalConnectorException("The folder names no patient");
		}
		String cnk = null;
		ContentType content = FolderTypeUtils.retrieveItemContent(folder, "chapter4reference");
		for (int i = 0; content != null && i < content.getCds().size(); i++) {
			CDCONTENT cd = content.getCds().get(i);
			if (cd.getS() == CDCONTENTschemes.CD_DRUG_CNK) {
				cnk = cd.getValue();
			}
		}
		if (cnk == null) {
			throw new TechnicalConnectorException("The folder names no CNK (chapter4reference item)");
		}
		if (agreementStartDate == null) {
			throw new TechnicalConnectorException("No consultation start date");
		}
		ConsultChap4MedicalAdvisorAgreementRequest request = new ConsultChap4MedicalAdvisorAgreementRequest();
		request.setSsin(folder.getPatient().getIds().get(0).getValue());
		request.setCnk(cnk);
		request.setConsultationStartDate(agreementStartDate);
		request.setFolder(folder);
		return new ChapterIVBuilderResponse(request);
	}
}
