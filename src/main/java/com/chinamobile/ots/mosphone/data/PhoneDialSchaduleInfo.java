/*
 * Holds how long a dial test's call has been held against its total, and renders both as one
 * progress line.
 */
package com.chinamobile.ots.mosphone.data;

/**
 * The progress of a dial test's call, for the host's progress bar.
 */
public class PhoneDialSchaduleInfo {
	private int totalEstablishedTime = 0;
	private int establishedTime = 0;
	private boolean singTestFinish = false;

	public void setTotalEstablishedTime(int totalEstablishedTime) {
		this.totalEstablishedTime = totalEstablishedTime;
	}

	public void setEstablishedTime(int establishedTime) {
		this.establishedTime = establishedTime;
		// A new held time clears the finished flag, so the line goes back to a real percent until
		// setSingTestFinish(true) is called again.
		this.singTestFinish = false;
	}

	public void setSingTestFinish(boolean singTestFinish) {
		this.singTestFinish = singTestFinish;
	}

	/** "held$total$percent|progress"; a finished call shows 100. */
	@Override
	public String toString() {
		// 45 of 60 gives 75; a total of 0 or less gives 100 and avoids dividing by zero.
		int percent = singTestFinish || totalEstablishedTime <= 0 ? 100
				: Math.min(100, establishedTime * 100 / totalEstablishedTime);
		return establishedTime + "$" + totalEstablishedTime + "$" + percent + "|progress";
	}
}
