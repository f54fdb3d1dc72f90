package com.chinamobile.uiautomator.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps run so far, in order. The check steps read the last one.
 */
public class ExecutorEventData {
	private static final List<EventData> events = new ArrayList<EventData>();

	public static synchronized void addEventData(EventData data) {
		events.add(data);
	}

	/**
	 * Before any step has run there is no success to measure from, so this gives a failed event.
	 */
	public static synchronized EventData lastEventData() {
		if (events.isEmpty()) {
			return new EventData("", "0");
		}
		return events.get(events.size() - 1);
	}
}
