/*
 * Stand-in for the APB JAXB type SingleMessage (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.v1;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SingleMessage")
public class SingleMessage {
}
