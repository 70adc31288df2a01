/*
 * Stand-in for the eHealth connector's JAXB type HcpartyType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDHCPARTY;
import be.fgov.ehealth.standards.kmehr.id.v1.IDHCPARTY;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class HcpartyType {

	/**
	 * Entries marshal as ids and cds elements here; kmehr names them id and cd.
	 */
	private List<IDHCPARTY> ids;
	private List<CDHCPARTY> cds;
	private String firstname;
	private String familyname;

	public List<IDHCPARTY> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDHCPARTY>();
		}
		return ids;
	}

	public List<CDHCPARTY> getCds() {
		if (cds == null) {
			cds = new ArrayList<CDHCPARTY>();
		}
		return cds;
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
