/*
 * Stand-in for the eHealth JAXB type Kmehrresponse (served by no registry): a kmehr folder with the
 * patient consulted and one transaction per agreement found.
 */
package be.fgov.ehealth.medicalagreement.core.v1;

import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Kmehrresponse {

	private FolderType folder;

	public FolderType getFolder() {
		return folder;
	}

	public void setFolder(FolderType value) {
		this.folder = value;
	}
}
