/*
 * Stand-in for the APB JAXB type BvacList (SKELETON, to be written).
 */
package be.apb.standards.smoa.schema.model.v1;

import java.util.ArrayList;
import java.util.List;

public class BvacList {

	public List<BvacDocument> getBvacDocument() {
		return new ArrayList<BvacDocument>();
	}
}
