package com.chinamobile.ots.mosphone.constant;

import android.os.Environment;

/**
 * The OTS folders on external storage.
 */
public class OTSDirManager {
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String OTS_REPORT_MANUAL = "/ots/report/manual";
}
