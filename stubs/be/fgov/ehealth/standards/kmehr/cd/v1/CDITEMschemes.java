/*
 * Stand-in for the eHealth connector's JAXB type CDITEMschemes (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.cd.v1;

public enum CDITEMschemes {
	CD_ITEM_MAA
}
