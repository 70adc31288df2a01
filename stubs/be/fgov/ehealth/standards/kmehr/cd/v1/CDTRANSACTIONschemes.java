/*
 * Stand-in for the eHealth connector's JAXB type CDTRANSACTIONschemes (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

public enum CDTRANSACTIONschemes {
	CD_TRANSACTION, CD_TRANSACTION_MAA
}
