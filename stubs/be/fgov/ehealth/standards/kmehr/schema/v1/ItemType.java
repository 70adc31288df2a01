/*
 * Stand-in for the eHealth connector's JAXB type ItemType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM;
import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ItemType {

	/**
	 * Entries marshal as ids, cds, contents here; kmehr uses id, cd, content.
	 */
	private List<IDKMEHR> ids;
	private List<CDITEM> cds;
	private List<ContentType> contents;

	public List<IDKMEHR> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDKMEHR>();
		}
		return ids;
	}

	public List<CDITEM> getCds() {
		if (cds == null) {
			cds = new ArrayList<CDITEM>();
		}
		return cds;
	}

	public List<ContentType> getContents() {
		if (contents == null) {
			contents = new ArrayList<ContentType>();
		}
		return contents;
	}
}
