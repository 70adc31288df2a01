/*
 * Stand-in for the eHealth connector's JAXB type TransactionType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.ehealth.technicalconnector.utils.DateTimeAdapter;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION;
import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import org.joda.time.DateTime;

@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionType {

	/**
	 * Entries marshal as ids and cds here; kmehr uses id and cd.
	 */
	private List<IDKMEHR> ids;
	private List<CDTRANSACTION> cds;
	/**
	 * Both date and time go through DateTimeAdapter here, so each prints a full date-time; kmehr
	 * types them xs:date and xs:time.
	 */
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime date;
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private DateTime time;
	private AuthorType author;
	private boolean iscomplete;
	private boolean isvalidated;
	private List<ItemType> item;

	public List<IDKMEHR> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDKMEHR>();
		}
		return ids;
	}

	public List<CDTRANSACTION> getCds() {
		if (cds == null) {
			cds = new ArrayList<CDTRANSACTION>();
		}
		return cds;
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime value) {
		this.date = value;
	}

	public DateTime getTime() {
		return time;
	}

	public void setTime(DateTime value) {
		this.time = value;
	}

	public AuthorType getAuthor() {
		return author;
	}

	public void setAuthor(AuthorType value) {
		this.author = value;
	}

	public boolean isIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(boolean value) {
		this.iscomplete = value;
	}

	public boolean isIsvalidated() {
		return isvalidated;
	}

	public void setIsvalidated(boolean value) {
		this.isvalidated = value;
	}

	public List<ItemType> getItem() {
		if (item == null) {
			item = new ArrayList<ItemType>();
		}
		return item;
	}
}
