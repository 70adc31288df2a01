/*
 * Stand-in for the eHealth connector's MarshallerHelper (served by no registry): prints a JAXB
 * object as XML. A class without @XmlRootElement is printed under its own simple name.
 */
package be.ehealth.technicalconnector.utils;

import java.beans.Introspector;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

public class MarshallerHelper<X, Y> {

	private final Class<Y> marshallClass;

	public MarshallerHelper(Class<X> unmarshallClass, Class<Y> marshallClass) {
		this.marshallClass = marshallClass;
	}

	public String toString(Y data) {
		try {
			Marshaller marshaller = JAXBContext.newInstance(marshallClass).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter writer = new StringWriter();
			Object root = data;
			if (!marshallClass.isAnnotationPresent(XmlRootElement.class)) {
				root = new JAXBElement<Y>(new QName(Introspector.decapitalize(marshallClass.getSimpleName())),
						marshallClass, data);
			}
			marshaller.marshal(root, writer);
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot marshal " + marshallClass.getName() + ": " + e, e);
		}
	}
}
