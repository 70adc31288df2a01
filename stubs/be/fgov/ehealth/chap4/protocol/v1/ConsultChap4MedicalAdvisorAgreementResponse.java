/*
 * Stand-in for the eHealth JAXB type ConsultChap4MedicalAdvisorAgreementResponse (SKELETON).
 */
package be.fgov.ehealth.chap4.protocol.v1;

public class ConsultChap4MedicalAdvisorAgreementResponse {
}
