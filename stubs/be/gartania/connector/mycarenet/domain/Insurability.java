/*
 * Stand-in for the connector library's Insurability (SKELETON, to be written).
 */
package be.gartania.connector.mycarenet.domain;

public class Insurability {

	public String getXml() {
		return null;
	}
}
