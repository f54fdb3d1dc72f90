/*
 * Holds an answer test's counters and renders them as one "$"-separated progress line.
 */
package com.chinamobile.ots.mosphone.data;

/**
 * The progress of an answer test, for the host's progress bar.
 */
public class PhoneAnswerSchaduleInfo {
	private int answerDuration = 0;
	private int holdonDuration = 0;
	private int ringTime = 0;
	private int holdonTime = 0;
	private boolean testFinished = false;
	private String testStatus = "";

	public void setAnswerDuration(int answerDuration) { this.answerDuration = answerDuration; }
	public void setHoldonDuration(int holdonDuration) { this.holdonDuration = holdonDuration; }
	public void setRingTime(int ringTime) { this.ringTime = ringTime; }
	public void setHoldonTime(int holdonTime) { this.holdonTime = holdonTime; }
	public void setTestFinished(boolean testFinished) { this.testFinished = testFinished; }
	public void setTestStatus(String testStatus) { this.testStatus = testStatus; }

	/** "status$rings$answered$held$total$percent|progress"; a finished test shows 100. */
	@Override
	public String toString() {
		// The percent is held time over total answer time, truncated by integer division and
		// capped at 100; e.g. 30 of 120 gives 25. A finished test, or a total of 0 or less, gives
		// 100, which also keeps the division from running with a zero divisor.
		int percent = testFinished || answerDuration <= 0 ? 100 : Math.min(100, holdonDuration * 100 / answerDuration);
		return testStatus + "$" + ringTime + "$" + holdonTime + "$" + holdonDuration + "$" + answerDuration + "$"
				+ percent + "|progress";
	}
}
