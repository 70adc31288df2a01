/*
 * Part of the stand-in for the APB single message types: a plain XML of the stand-ins' own, in the
 * namespace urn:icarenet:smoa (see the README's sample).
 */
@XmlSchema(namespace = "urn:icarenet:smoa", elementFormDefault = XmlNsForm.QUALIFIED)
package be.apb.standards.smoa.schema.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
