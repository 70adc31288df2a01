/*
 * Stand-in for the eHealth connector's JAXB type PersonType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PersonType {

	/**
	 * Entries marshal as ids and firstnames here; kmehr uses id and firstname.
	 */
	private List<IDPATIENT> ids;
	private List<String> firstnames;
	private String familyname;
	private SexType sex;

	public List<IDPATIENT> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDPATIENT>();
		}
		return ids;
	}

	public List<String> getFirstnames() {
		if (firstnames == null) {
			firstnames = new ArrayList<String>();
		}
		return firstnames;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String value) {
		this.familyname = value;
	}

	public SexType getSex() {
		return sex;
	}

	public void setSex(SexType value) {
		this.sex = value;
	}
}
