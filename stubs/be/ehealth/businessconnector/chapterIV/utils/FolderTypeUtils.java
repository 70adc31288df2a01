/*
 * Stand-in for the eHealth connector's chapterIV FolderTypeUtils (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.utils;

import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;

import org.joda.time.DateTime;

public class FolderTypeUtils {

	public static DateTime retrieveConsultationStartDateOrAgreementStartDate(FolderType folder) {
		return null;
	}
}
