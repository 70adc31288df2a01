/*
 * Stand-in for the eHealth connector's JAXB type IDKMEHRschemes (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.id.v1;

public enum IDKMEHRschemes {
	ID_KMEHR
}
