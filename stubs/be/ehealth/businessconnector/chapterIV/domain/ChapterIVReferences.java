/*
 * Stand-in for the eHealth connector's ChapterIVReferences (served by no registry): the stand-in
 * service asks for no references, so it holds none.
 */
package be.ehealth.businessconnector.chapterIV.domain;

public class ChapterIVReferences {

	public ChapterIVReferences(boolean generate) {
	}
}
