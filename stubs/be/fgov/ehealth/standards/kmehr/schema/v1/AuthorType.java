/*
 * Stand-in for the eHealth connector's JAXB type AuthorType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuthorType {

	private List<HcpartyType> hcparties;

	public List<HcpartyType> getHcparties() {
		if (hcparties == null) {
			hcparties = new ArrayList<HcpartyType>();
		}
		return hcparties;
	}
}
