/*
 * Stand-in for the eHealth connector's ChapterIVSessionServiceFactory (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class ChapterIVSessionServiceFactory {

	public static ChapterIVService getChapterIVService() throws TechnicalConnectorException {
		throw new TechnicalConnectorException("TODO");
	}
}
