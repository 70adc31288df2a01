/*
 * Stand-in for the eHealth connector's JAXB type ConsentType (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import be.ehealth.technicalconnector.utils.DateTimeAdapter;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import org.joda.time.DateTime;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConsentType {

	private PatientIdType patient;
	/**
	 * Each entry marshals as a cds element here, where the hub consent schema uses cd.
	 */
	private List<CDCONSENT> cds;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime signdate;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime revokedate;
	private AuthorWithPatientType author;

	public PatientIdType getPatient() {
		return patient;
	}

	public void setPatient(PatientIdType value) {
		this.patient = value;
	}

	public List<CDCONSENT> getCds() {
		if (cds == null) {
			cds = new ArrayList<CDCONSENT>();
		}
		return cds;
	}

	public DateTime getSigndate() {
		return signdate;
	}

	public void setSigndate(DateTime value) {
		this.signdate = value;
	}

	public DateTime getRevokedate() {
		return revokedate;
	}

	public void setRevokedate(DateTime value) {
		this.revokedate = value;
	}

	public AuthorWithPatientType getAuthor() {
		return author;
	}

	public void setAuthor(AuthorWithPatientType value) {
		this.author = value;
	}
}
