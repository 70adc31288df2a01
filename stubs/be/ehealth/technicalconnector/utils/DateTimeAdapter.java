/*
 * Part of the eHealth connector stand-ins: joda DateTime as xs:dateTime in the JAXB types.
 */
package be.ehealth.technicalconnector.utils;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;

public class DateTimeAdapter extends XmlAdapter<String, DateTime> {

	public DateTime unmarshal(String value) {
		return value == null ? null : new DateTime(value);
	}

	public String marshal(DateTime value) {
		return value == null ? null : value.toString();
	}
}
