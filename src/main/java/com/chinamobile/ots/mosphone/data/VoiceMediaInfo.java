package com.chinamobile.ots.mosphone.data;

import java.io.File;

/**
 * Where a call's recordings go: the one being made in the temp folder, the kept copy under
 * voicemedia.
 */
public class VoiceMediaInfo {
	private String voiceTempPath = "";
	private String voiceMeiaPath = "";
	private String timestamp = "";
	private String runtime = "1";

	public void setVoiceTempPath(String voiceTempPath) {
		this.voiceTempPath = voiceTempPath;
	}

	public void setVoiceMeiaPath(String voiceMeiaPath) {
		this.voiceMeiaPath = voiceMeiaPath;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	/**
	 * kind 0: the recording being made, named by the given timestamp; kind 1: the kept copy of
	 * the current run, named by the test's own timestamp.
	 */
	public String getVoiceName(int kind, String taskItemId, String cid, String timestamp) {
		if (kind == 0) {
			return voiceTempPath + File.separator + "mos_" + taskItemId + "_" + cid + "_" + timestamp + ".wav";
		}
		return voiceMeiaPath + File.separator + taskItemId + "_" + cid + "_" + this.timestamp + "_" + runtime + ".wav";
	}
}
