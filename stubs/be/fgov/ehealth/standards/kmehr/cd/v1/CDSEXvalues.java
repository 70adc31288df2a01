/*
 * Stand-in for the eHealth connector's JAXB type CDSEXvalues (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

public enum CDSEXvalues {
	MALE, FEMALE
}
