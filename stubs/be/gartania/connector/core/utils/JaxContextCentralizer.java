/*
 * Stand-in for the connector library's JaxContextCentralizer (served by no registry): reads XML
 * into JAXB objects.
 */
package be.gartania.connector.core.utils;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JaxContextCentralizer {

	public Object toObject(Class<?> clazz, byte[] xml) throws JAXBException {
		return JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new ByteArrayInputStream(xml));
	}
}
