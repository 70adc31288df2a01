/*
 * Part of the stand-in for the eHealth sign-in (a sign-in service, not rebuilt): the current
 * session, shared by the connector stand-ins in this JVM, and the folder where all stand-ins keep
 * their data (system property stubs.dir, by default under java.io.tmpdir).
 * A token is a SAML 2.0 Assertion whose Conditions give NotBefore and NotOnOrAfter and whose
 * subject's NameID names the NISS or SSIN signed in.
 */
package be.gartania.connector.common;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.gartania.connector.core.exceptions.IntegrationModuleException;

import java.io.File;
import java.io.StringReader;
import java.time.Instant;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class Session {

	/** How long an issued token lasts. */
	public static final long VALIDITY = 24 * 3600 * 1000L;

	private static String token;
	private static String subject;
	private static long notBefore;
	private static long notOnOrAfter;

	private Session() {
	}

	/** Issues a token for the subject, now, and makes it the current session. */
	public static synchronized String issue(String who) throws IntegrationModuleException {
		Instant now = Instant.now();
		String saml = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_"
				+ UUID.randomUUID() + "\" IssueInstant=\"" + now + "\" Version=\"2.0\">"
				+ "<saml2:Issuer>stubs sign-in</saml2:Issuer>"
				+ "<saml2:Subject><saml2:NameID>" + who + "</saml2:NameID></saml2:Subject>"
				+ "<saml2:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\""
				+ now.plusMillis(VALIDITY) + "\"/></saml2:Assertion>";
		load(saml);
		return saml;
	}

	/** Makes a token the current session; one that can't be read throws. */
	public static synchronized void load(String saml) throws IntegrationModuleException {
		if (saml == null) {
			throw new IntegrationModuleException("No session token");
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(saml)));
			Element conditions = (Element) doc.getElementsByTagNameNS("*", "Conditions").item(0);
			long from = instant(conditions.getAttribute("NotBefore"));
			long to = instant(conditions.getAttribute("NotOnOrAfter"));
			subject = doc.getElementsByTagNameNS("*", "NameID").item(0).getTextContent().trim();
			notBefore = from;
			notOnOrAfter = to;
			token = saml;
		} catch (Exception e) {
			throw new IntegrationModuleException("Invalid session token: " + e, e);
		}
	}

	private static long instant(String xsDateTime) throws Exception {
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(xsDateTime).toGregorianCalendar()
				.getTimeInMillis();
	}

	public static synchronized void unload() {
		token = null;
		subject = null;
	}

	public static synchronized boolean isValid() {
		long now = System.currentTimeMillis();
		return token != null && now >= notBefore && now < notOnOrAfter;
	}

	/** The subject of the current session; none, or one out of its Conditions, throws. */
	public static synchronized String require() throws IntegrationModuleException {
		if (!isValid()) {
			throw new IntegrationModuleException("No valid session: sign in first");
		}
		return subject;
	}

	/** require() for the eHealth-side stand-ins, whose callers expect a TechnicalConnectorException. */
	public static String requireTechnical() throws TechnicalConnectorException {
		try {
			return require();
		} catch (IntegrationModuleException e) {
			throw new TechnicalConnectorException(e.getMessage(), e);
		}
	}

	/** A folder of the stand-ins' data, made if needed. */
	public static File dir(String name) {
		File dir = new File(System.getProperty("stubs.dir",
				new File(System.getProperty("java.io.tmpdir"), "icarenet-stubs").getPath()), name);
		dir.mkdirs();
		return dir;
	}
}
