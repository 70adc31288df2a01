/*
 * Stand-in for the eHealth connector's JAXB type PatientIdType (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PatientIdType {

	/**
	 * Each entry marshals as an ids element here, where the hub schema uses id.
	 */
	private List<IDPATIENT> ids;
	private String firstname;
	private String familyname;

	public List<IDPATIENT> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDPATIENT>();
		}
		return ids;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String value) {
		this.firstname = value;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String value) {
		this.familyname = value;
	}
}
