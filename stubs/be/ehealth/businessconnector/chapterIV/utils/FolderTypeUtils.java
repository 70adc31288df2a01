/*
 * Stand-in for the eHealth connector's chapterIV FolderTypeUtils (served by no registry): reads the
 * items (CD-ITEM-MAA) of a chapter IV kmehr folder.
 */
package be.ehealth.businessconnector.chapterIV.utils;

import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEMschemes;
import be.fgov.ehealth.standards.kmehr.schema.v1.ContentType;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;
import be.fgov.ehealth.standards.kmehr.schema.v1.ItemType;
import be.fgov.ehealth.standards.kmehr.schema.v1.TransactionType;

import org.joda.time.DateTime;

public class FolderTypeUtils {

	/** The date of the folder's "consultationstartdate" item, or null. */
	public static DateTime retrieveConsultationStartDateOrAgreementStartDate(FolderType folder) {
		ContentType content = retrieveItemContent(folder, "consultationstartdate");
		return content == null ? null : content.getDate();
	}

	/** The first content of the folder's first item coded cd, or null. */
	public static ContentType retrieveItemContent(FolderType folder, String cd) {
		for (TransactionType transaction : folder.getTransactions()) {
			for (ItemType item : transaction.getItem()) {
				for (CDITEM cditem : item.getCds()) {
					if (cditem.getS() == CDITEMschemes.CD_ITEM_MAA && cd.equals(cditem.getValue())
							&& !item.getContents().isEmpty()) {
						return item.getContents().get(0);
					}
				}
			}
		}
		return null;
	}
}
