/*
 * Formats the current time as text, to the second or to the millisecond, and shifts a timestamp
 * made by getTimes by a number of milliseconds.
 */
package com.chinamobile.ots.mosphone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimesUtil {
	private static final String TIMES = "yyyy-MM-dd HH:mm:ss";
	private static final String MILL_TIMES = "yyyy-MM-dd HH:mm:ss.SSS";

	public static String getTimes() {
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(TIMES, Locale.US).format(new Date());
	}

	public static String getMillTimes() {
		return new SimpleDateFormat(MILL_TIMES, Locale.US).format(new Date());
	}

	/** The time ms milliseconds after start (a getTimes value), with milliseconds; "--" if start is unreadable. */
	public static String getWaitTime(String start, long ms) {
		try {
			Date d = new SimpleDateFormat(TIMES, Locale.US).parse(start);
			// For example, a start ending in 10:00:00 with ms 1500 gives a result ending in
			// 10:00:01.500.
			return new SimpleDateFormat(MILL_TIMES, Locale.US).format(new Date(d.getTime() + ms));
		} catch (ParseException | NullPointerException e) {
			return "--";
		}
	}
}
