/*
 * Stand-in for the connector library's Insurability (served by no registry): the answer of the
 * insurability service for one member on one date, printed as XML by getXml().
 */
package be.gartania.connector.mycarenet.domain;

import be.ehealth.technicalconnector.utils.MarshallerHelper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Insurability {

	private String date;
	private boolean insured;
	private Member member;
	private String pharmacyNihii;
	private String holderNihii;
	private String holderSsin;
	private String reference;
	private String userReference;

	public Insurability() {
	}

	/** member: NISS, insurer code, membership number, begin, end, CT1, CT2. */
	public Insurability(String date, boolean insured, String[] member, String pharmacyNihii, String holderNihii,
			String holderSsin, String reference, String userReference) {
		this.date = date;
		this.insured = insured;
		this.member = new Member(member);
		this.pharmacyNihii = pharmacyNihii;
		this.holderNihii = holderNihii;
		this.holderSsin = holderSsin;
		this.reference = reference;
		this.userReference = userReference;
	}

	public String getXml() {
		return new MarshallerHelper<Insurability, Insurability>(Insurability.class, Insurability.class).toString(this);
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	static class Member {

		private String niss;
		private String insurer;
		private String membership;
		private String begin;
		private String end;
		private String ct1;
		private String ct2;

		Member() {
		}

		Member(String[] fields) {
			niss = fields[0];
			insurer = fields[1];
			membership = fields[2];
			begin = fields[3];
			end = fields[4];
			ct1 = fields[5];
			ct2 = fields[6];
		}
	}
}
