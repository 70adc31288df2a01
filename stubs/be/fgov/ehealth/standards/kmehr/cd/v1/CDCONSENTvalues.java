/*
 * Stand-in for the eHealth connector's JAXB type CDCONSENTvalues (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

public enum CDCONSENTvalues {
	RETROSPECTIVE
}
