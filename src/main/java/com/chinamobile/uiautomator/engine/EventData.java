package com.chinamobile.uiautomator.engine;

/**
 * One executed step: its name and its result, "1" for success and "0" for failure.
 */
public class EventData {
	private String eventName;
	private String eventResult;

	public EventData(String eventName, String eventResult) {
		this.eventName = eventName;
		this.eventResult = eventResult;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventResult() {
		return eventResult;
	}
}
