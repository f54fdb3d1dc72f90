package com.chinamobile.ots.mosphone.util;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.lang.reflect.Method;

public class PhoneUtils {
	/** The phone service behind TelephonyManager's hidden getITelephony, or null where the platform gives none. */
	public static ITelephony getITelephony(TelephonyManager telephonyManager) throws Exception {
		Method m = TelephonyManager.class.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		Object service = m.invoke(telephonyManager);
		return service instanceof ITelephony ? (ITelephony) service : null;
	}

	/** Whether an su binary stands in one of Android's usual places. */
	public static boolean checkRoot() {
		String[] places = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
		for (String place : places) {
			if (new File(place).exists()) {
				return true;
			}
		}
		return false;
	}
}
