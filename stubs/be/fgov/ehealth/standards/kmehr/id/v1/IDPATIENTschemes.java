/*
 * Stand-in for the eHealth connector's JAXB type IDPATIENTschemes (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.id.v1;

public enum IDPATIENTschemes {
	INSS, EID_CARDNO, ID_PATIENT
}
