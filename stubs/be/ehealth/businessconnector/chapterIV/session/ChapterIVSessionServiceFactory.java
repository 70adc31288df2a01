/*
 * Stand-in for the eHealth connector's ChapterIVSessionServiceFactory (served by no registry): hands
 * out the agreements service while a session is current.
 */
package be.ehealth.businessconnector.chapterIV.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;

public class ChapterIVSessionServiceFactory {

	public static ChapterIVService getChapterIVService() throws TechnicalConnectorException {
		ChapterIVServiceImpl.requireSession();
		return new ChapterIVServiceImpl();
	}
}
