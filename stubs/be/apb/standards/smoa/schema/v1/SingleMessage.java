/*
 * Stand-in for the APB JAXB type SingleMessage: a header (SGuid, DGuid), the patient's id and
 * the events, each with its data type. Elements of the patient beyond its id are kept in others,
 * for the patient maximum data set check.
 */
package be.apb.standards.smoa.schema.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SingleMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class SingleMessage {

	private Header header;
	private Patient patient;
	@XmlElementWrapper(name = "events")
	@XmlElements({ @XmlElement(name = "event", type = Event.class),
			@XmlElement(name = "bvacEvent", type = BvacEventType.class) })
	private List<Event> events = new ArrayList<Event>();

	public Header getHeader() {
		return header;
	}

	public Patient getPatient() {
		return patient;
	}

	public List<Event> getEvents() {
		return events;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Header {

		private String sGuid;
		private String dGuid;

		public String getSGuid() {
			return sGuid;
		}

		public String getDGuid() {
			return dGuid;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Patient {

		private String id;
		@XmlAnyElement
		private List<Object> others = new ArrayList<Object>();

		public String getId() {
			return id;
		}

		public List<Object> getOthers() {
			return others;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Event {

		@XmlAttribute
		private String type;

		public String getType() {
			return type;
		}
	}
}
