/*
 * Parses a SAML assertion string and keeps both the text and the validity window of its first
 * Conditions element as two Timestamps. The parser is namespace-aware and the lookup uses the
 * wildcard namespace, so Conditions is found under any prefix or namespace. The constructor throws
 * when there is no Conditions, when a bound is missing or unreadable, or when there is a DOCTYPE.
 * A built Assertion therefore always holds both bounds.
 */
package org.veltelio.tools;

import java.io.StringReader;
import java.sql.Timestamp;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lit une assertion SAML (le token) : la fourchette de validité de son élément Conditions, quel que
 * soit l'espace de noms SAML.
 */
public class Assertion {

	private String raw;
	private Timestamp[] fourchette;

	public Assertion(String token) throws Exception {
		this.raw = token;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// With this feature on, any DOCTYPE declaration makes parse throw.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList conditions = factory.newDocumentBuilder().parse(new InputSource(new StringReader(token)))
				.getElementsByTagNameNS("*", "Conditions");
		if (conditions.getLength() == 0) {
			throw new IllegalArgumentException("Pas d'élément Conditions dans le token");
		}
		// Only the first Conditions element in document order is used.
		Element element = (Element) conditions.item(0);
		fourchette = new Timestamp[] { instant(element.getAttribute("NotBefore")),
				instant(element.getAttribute("NotOnOrAfter")) };
	}

	/**
	 * Trims the text, then parses it as xs:dateTime. A value ending in Z is read as UTC. A value
	 * without a zone is read by toGregorianCalendar in the JVM's default zone.
	 */
	private static Timestamp instant(String xsDateTime) throws Exception {
		return new Timestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(xsDateTime.trim())
				.toGregorianCalendar().getTimeInMillis());
	}

	/**
	 * {NotBefore, NotOnOrAfter}
	 */
	public Timestamp[] getFourchetteConditionsUtilisable() {
		return fourchette;
	}

	public String getRaw() {
		return raw;
	}
}
