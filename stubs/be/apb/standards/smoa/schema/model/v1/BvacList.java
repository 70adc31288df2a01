/*
 * Stand-in for the APB JAXB type BvacList: the BVAC documents of a pharmacy.
 */
package be.apb.standards.smoa.schema.model.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class BvacList {

	private List<BvacDocument> bvacDocument = new ArrayList<BvacDocument>();

	public List<BvacDocument> getBvacDocument() {
		return bvacDocument;
	}
}
