package com.chinamobile.ots.mosphone.data;

/**
 * The report files of a test: the abstract (summary) CSV and the detail CSV.
 */
public class TestSettings {
	public static String OTSVersionName = "";
	private String abstractCSV;
	private String detailCSV;

	public String getAbstractCSV() {
		return abstractCSV;
	}

	public void setAbstractCSV(String abstractCSV) {
		this.abstractCSV = abstractCSV;
	}

	public String getDetailCSV() {
		return detailCSV;
	}

	public void setDetailCSV(String detailCSV) {
		this.detailCSV = detailCSV;
	}
}
