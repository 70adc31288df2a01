/*
 * Stand-in for the eHealth connector's JAXB ObjectFactory of the kmehr ids (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.id.v1;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public IDPATIENT createIDPATIENT() {
		return new IDPATIENT();
	}
}
