/*
 * Stand-in for the eHealth JAXB type ConsultChap4MedicalAdvisorAgreementRequest (SKELETON).
 */
package be.fgov.ehealth.chap4.protocol.v1;

public class ConsultChap4MedicalAdvisorAgreementRequest {
}
