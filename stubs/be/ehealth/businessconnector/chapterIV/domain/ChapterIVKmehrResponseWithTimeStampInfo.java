/*
 * Stand-in for the eHealth connector's ChapterIVKmehrResponseWithTimeStampInfo (SKELETON).
 */
package be.ehealth.businessconnector.chapterIV.domain;

import be.fgov.ehealth.medicalagreement.core.v1.Kmehrresponse;

public class ChapterIVKmehrResponseWithTimeStampInfo {

	public Kmehrresponse getKmehrresponse() {
		return null;
	}
}
