/*
 * Stand-in for the eHealth JAXB type ConsultChap4MedicalAdvisorAgreementRequest (served by no
 * registry): the consultation asked of the chapter IV agreements service, for a patient (NISS) and a
 * CNK at a consultation start date, with the kmehr folder it was made from.
 */
package be.fgov.ehealth.chap4.protocol.v1;

import be.ehealth.technicalconnector.utils.DateTimeAdapter;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConsultChap4MedicalAdvisorAgreementRequest {

	private String ssin;
	private String cnk;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime consultationStartDate;
	private FolderType folder;

	public String getSsin() {
		return ssin;
	}

	public void setSsin(String value) {
		this.ssin = value;
	}

	public String getCnk() {
		return cnk;
	}

	public void setCnk(String value) {
		this.cnk = value;
	}

	public DateTime getConsultationStartDate() {
		return consultationStartDate;
	}

	public void setConsultationStartDate(DateTime value) {
		this.consultationStartDate = value;
	}

	public FolderType getFolder() {
		return folder;
	}

	public void setFolder(FolderType value) {
		this.folder = value;
	}
}
