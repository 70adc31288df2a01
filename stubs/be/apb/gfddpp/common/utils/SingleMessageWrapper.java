/*
 * Stand-in for the APB library's SingleMessageWrapper: reads the events of a single message.
 */
package be.apb.gfddpp.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;

import java.util.ArrayList;
import java.util.List;

public class SingleMessageWrapper {

	private final SingleMessage singleMessage;

	public SingleMessageWrapper(SingleMessage singleMessage) {
		this.singleMessage = singleMessage;
	}

	/** The events of the message that are of the given class, in their order. */
	public List<Object> getAllEventsOfType(Class<?> type) {
		List<Object> events = new ArrayList<Object>();
		for (SingleMessage.Event event : singleMessage.getEvents()) {
			if (type.isInstance(event)) {
				events.add(event);
			}
		}
		return events;
	}
}
