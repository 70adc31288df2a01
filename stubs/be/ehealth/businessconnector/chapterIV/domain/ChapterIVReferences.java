/*
 * Stand-in for the eHealth connector's ChapterIVReferences (SKELETON, to be written).
 */
package be.ehealth.businessconnector.chapterIV.domain;

public class ChapterIVReferences {

	public ChapterIVReferences(boolean generate) {
	}
}
