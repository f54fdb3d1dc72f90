package com.chinamobile.ots.mosphone.util;

import android.util.Log;

/**
 * The plug-in's log: Android's log, and out() also to standard output.
 */
public class OTSLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void out(String msg) {
		System.out.println(msg);
	}
}
