/*
 * Stand-in for the Recip-e client's ListNotificationsItem (served by no registry): a notification
 * received, its content XML, its sender's id and the date it was sent.
 */
package be.recipe.client.services.executor;

import java.util.Calendar;

public class ListNotificationsItem {

	private byte[] content;
	private Long sentBy;
	private Calendar sentDate;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Long getSentBy() {
		return sentBy;
	}

	public void setSentBy(Long sentBy) {
		this.sentBy = sentBy;
	}

	public Calendar getSentDate() {
		return sentDate;
	}

	public void setSentDate(Calendar sentDate) {
		this.sentDate = sentDate;
	}
}
