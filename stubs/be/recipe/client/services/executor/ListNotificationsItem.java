/*
 * Stand-in for the Recip-e client's ListNotificationsItem (SKELETON, to be written).
 */
package be.recipe.client.services.executor;

import java.util.Calendar;

public class ListNotificationsItem {

	public byte[] getContent() {
		return null;
	}

	public Long getSentBy() {
		return null;
	}

	public Calendar getSentDate() {
		return null;
	}
}
