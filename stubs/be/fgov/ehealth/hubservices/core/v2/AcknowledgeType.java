/*
 * Stand-in for the eHealth connector's JAXB type AcknowledgeType (served by no registry).
 */
package be.fgov.ehealth.hubservices.core.v2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AcknowledgeType {

	private boolean iscomplete;
	/**
	 * Errors here are plain strings; the eHealth JAXB type holds error objects instead.
	 */
	private List<String> errors;

	public boolean isIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(boolean value) {
		this.iscomplete = value;
	}

	public List<String> getErrors() {
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		return errors;
	}
}
