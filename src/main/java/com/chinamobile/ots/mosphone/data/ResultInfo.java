/*
 * Collects a whole test's counts and times and renders the result line, with the success rate
 * worked out from the two counts. The incoming fields start as "--" and appear only for request
 * type "1" when the last call is asked for.
 */
package com.chinamobile.ots.mosphone.data;

import java.util.Locale;

/**
 * The counts and times of a whole test, for its result line.
 */
public class ResultInfo {
	private String requestType = "";
	private String startTestTime = "";
	private String startTime = "";
	private String endTime = "";
	private int messageCount = 0;
	private int successCount = 0;
	private boolean success = false;
	private String phonetimelong = "0";
	private String inComingNumber = "--";
	private String lastInComingRingTime = "--";
	private String lastInComingActionTime = "--";
	private String lastInComingEndTime = "--";

	public void setRequestType(String requestType) { this.requestType = requestType; }
	public void setStartTestTime(String startTestTime) { this.startTestTime = startTestTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public int getMessageCount() { return messageCount; }
	public void setMessageCount(int messageCount) { this.messageCount = messageCount; }
	public void setSuccessCount(int successCount) { this.successCount = successCount; }
	public void setSuccess(boolean success) { this.success = success; }
	public void setPhonetimelong(String phonetimelong) { this.phonetimelong = phonetimelong; }
	public void setInComingNumber(String inComingNumber) { this.inComingNumber = inComingNumber; }
	public void setLastInComingRingTime(String t) { this.lastInComingRingTime = t; }
	public void setLastInComingActionTime(String t) { this.lastInComingActionTime = t; }
	public void setLastInComingEndTime(String t) { this.lastInComingEndTime = t; }

	/** Successful calls over calls made, as a percentage with up to two decimals; "0%" before any call. */
	public String getSuccessRate() {
		// Zero or fewer calls returns early, so the division below never has a zero divisor.
		if (messageCount <= 0) {
			return "0%";
		}
		// successCount is capped at messageCount so the rate never exceeds 100; e.g. 2 of 3 gives
		// 66.666..., formatted as 66.67%, and 1 of 2 gives 50% because "#.##" drops trailing
		// zeros.
		double rate = Math.min(successCount, messageCount) * 100.0 / messageCount;
		// Locale.US makes the decimal separator a point, so the rate never puts a comma into the
		// comma-separated line.
		return new java.text.DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(Locale.US)).format(rate) + "%";
	}

	/** The result line; with lastCall it also gives the last call's times. */
	public String toString(boolean lastCall) {
		StringBuilder b = new StringBuilder();
		b.append("requestType=").append(requestType).append(",startTestTime=").append(startTestTime)
				.append(",endTime=").append(endTime).append(",count=").append(messageCount)
				.append(",successCount=").append(successCount).append(",successRate=").append(getSuccessRate());
		if (lastCall) {
			b.append(",lastStartTime=").append(startTime).append(",lastSuccess=").append(success)
					.append(",lastCallLength=").append(phonetimelong).append("(s)");
			// Only request type "1" adds the incoming call's fields; its end time goes under a
			// second endTime key, after the test's own.
			if ("1".equals(requestType)) {
				b.append(",inComingNumber=").append(inComingNumber).append(",ringTime=").append(lastInComingRingTime)
						.append(",actionTime=").append(lastInComingActionTime).append(",endTime=").append(lastInComingEndTime);
			}
		}
		return b.toString();
	}
}
