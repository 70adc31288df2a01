/*
 * Stand-in for the eHealth connector's JAXB type CDCONTENTschemes (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

public enum CDCONTENTschemes {
	CD_MAA_TYPE, CD_DRUG_CNK
}
