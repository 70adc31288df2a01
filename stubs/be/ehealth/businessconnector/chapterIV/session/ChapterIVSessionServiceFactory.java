/*
 * Stand-in for the eHealth connector's ChapterIVSessionServiceFactory (served by no registry): hands
 * out the agreements service while a session is current.
 */
package be.ehealth.businessconnector.chapterIV.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.gartania.connector.common.Session;

public class ChapterIVSessionServiceFactory {

	public static ChapterIVService getChapterIVService() throws TechnicalConnectorException {
		Session.requireTechnical();
		return new ChapterIVServiceImpl();
	}
}
