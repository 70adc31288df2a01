/*
 * Stand-in for the eHealth connector's ChapterIVKmehrResponseWithTimeStampInfo (served by no
 * registry): the kmehr response taken out of an agreements service answer.
 */
package be.ehealth.businessconnector.chapterIV.domain;

import be.fgov.ehealth.medicalagreement.core.v1.Kmehrresponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ChapterIVKmehrResponseWithTimeStampInfo {

	private Kmehrresponse kmehrresponse;

	public Kmehrresponse getKmehrresponse() {
		return kmehrresponse;
	}

	public void setKmehrresponse(Kmehrresponse value) {
		this.kmehrresponse = value;
	}
}
