/*
 * Stand-in for the APB library's SingleMessageWrapper (SKELETON, to be written).
 */
package be.apb.gfddpp.common.utils;

import be.apb.standards.smoa.schema.v1.SingleMessage;

import java.util.ArrayList;
import java.util.List;

public class SingleMessageWrapper {

	public SingleMessageWrapper(SingleMessage singleMessage) {
	}

	public List<Object> getAllEventsOfType(Class<?> type) {
		return new ArrayList<Object>();
	}
}
