/*
 * Static date helpers over java.sql.Timestamp: the current time, a month ahead, fixed text formats
 * in the default zone, and conversion to XMLGregorianCalendar.
 */
package org.veltelio.tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Dates et heures.
 */
public class Tempora {

	public static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static Timestamp dansUnMois() {
		// Calendar.add clamps the day of the month, so adding a month to the 31st of January gives
		// the last day of February, with the time of day kept.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 1);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * "aaaa-mm-jj"
	 */
	public static String _aaaa_mm_jj_(Timestamp t) {
		// A new SimpleDateFormat is built on each call because that class is not thread-safe and
		// is never shared here.
		return new SimpleDateFormat("yyyy-MM-dd").format(t);
	}

	/**
	 * "aaaa-mm-jj hh:mm"
	 */
	public static String _aaaa_mm_jj_hh_mm(Timestamp t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t);
	}

	/**
	 * Ici et maintenant : l'instant donné en XMLGregorianCalendar.
	 */
	public static XMLGregorianCalendar hincEtNunc(Timestamp t) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(t.getTime());
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			// Rethrown unchecked so callers need no catch. This happens only when no
			// DatatypeFactory can be created.
			throw new IllegalStateException(e);
		}
	}
}
