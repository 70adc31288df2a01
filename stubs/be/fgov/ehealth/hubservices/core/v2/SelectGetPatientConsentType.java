/*
 * Stand-in for the eHealth connector's JAXB type SelectGetPatientConsentType (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONSENT;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class SelectGetPatientConsentType {

	private PatientIdType patient;
	/**
	 * Each entry marshals as a cds element here, where the hub schema uses cd.
	 */
	private List<CDCONSENT> cds;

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
}
