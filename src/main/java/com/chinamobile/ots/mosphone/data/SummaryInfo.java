package com.chinamobile.ots.mosphone.data;

import com.chinamobile.ots.mosphone.util.LanguageManager;
import com.chinamobile.ots.mosphone.util.TimesUtil;

/**
 * One call's row of the summary CSV. Its columns line up with the summary title: start time,
 * test type, network, number, audio sample, call length (s); a dial test adds target type,
 * connect time (ms), wait time (ms), fallback to CS (ms), back to LTE (ms), connected and the
 * time the row was written.
 */
public class SummaryInfo {
	public String phoneNumber;
	public String audioId;
	private String startTime = "";
	private String testType = "";
	private String network = "";
	private String dialTargettype = "";
	private long connectTime = 0;
	private long establishedTime = 0;
	private String waitTime;
	private String fallbackToCs;
	private String backToLte;

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setDialTargettype(String dialTargettype) {
		this.dialTargettype = dialTargettype;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public long getEstablishedTime() {
		return establishedTime;
	}

	public void setEstablishedTime(long establishedTime) {
		this.establishedTime = establishedTime;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public String getFallbackToCs() {
		return fallbackToCs;
	}

	public void setFallbackToCs(String fallbackToCs) {
		this.fallbackToCs = fallbackToCs;
	}

	public String getBackToLte() {
		return backToLte;
	}

	public void setBackToLte(String backToLte) {
		this.backToLte = backToLte;
	}

	private static String orDash(String s) {
		return s == null || s.equals("") ? "--" : s;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(startTime).append(',').append(testType).append(',').append(orDash(network)).append(',')
				.append(orDash(phoneNumber)).append(',').append(orDash(audioId)).append(',').append(establishedTime);
		if ("0".equals(testType)) {
			String yes = LanguageManager.getInstance().getString(establishedTime > 0 ? "yes" : "deny");
			b.append(',').append(dialTargettype).append(',').append(connectTime).append(',').append(orDash(waitTime))
					.append(',').append(orDash(fallbackToCs)).append(',').append(orDash(backToLte)).append(',')
					.append(yes).append(',').append(TimesUtil.getTimes());
		}
		return b.append("|summaryContent").toString();
	}
}
