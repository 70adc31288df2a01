/*
 * Stand-in for the eHealth connector's JAXB type ContentType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.ehealth.technicalconnector.utils.DateTimeAdapter;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENT;
import be.fgov.ehealth.standards.kmehr.dt.v1.TextType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import org.joda.time.DateTime;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContentType {

	/**
	 * Lists marshal under their field names (cds, texts) here; kmehr names these elements cd and
	 * text.
	 */
	private List<CDCONTENT> cds;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime date;
	private List<TextType> texts;

	public List<CDCONTENT> getCds() {
		if (cds == null) {
			cds = new ArrayList<CDCONTENT>();
		}
		return cds;
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime value) {
		this.date = value;
	}

	public List<TextType> getTexts() {
		if (texts == null) {
			texts = new ArrayList<TextType>();
		}
		return texts;
	}
}
