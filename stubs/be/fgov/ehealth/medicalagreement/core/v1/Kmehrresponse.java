/*
 * Stand-in for the eHealth JAXB type Kmehrresponse (SKELETON).
 */
package be.fgov.ehealth.medicalagreement.core.v1;

public class Kmehrresponse {
}
