/*
 * Gathers network checks for the plug-in: five methods pass straight through to UtilsMethod, and
 * the rest read the Wi-Fi state, test the phone model against a fixed list, and run a command as
 * root.
 */
package com.chinamobile.ots.mosphone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.DataOutputStream;

public class NetworkUtil {
	public static boolean isSvLte(Context context) {
		return UtilsMethod.isSvLte(context);
	}

	public static String isConnect2Gor3GNoWifi(Context context) {
		return UtilsMethod.isConnect2Gor3GNoWifi(context);
	}

	public static String getRadioNetworkType(Context context) {
		return UtilsMethod.getRadioNetworkType(context);
	}

	public static String getDataState(Context context) {
		return UtilsMethod.getDataState(context);
	}

	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context context) {
		return UtilsMethod.dispatchNetWorkTypes(context);
	}

	/** The Wi-Fi network's state name, "CONNECTED" when connected. */
	@SuppressWarnings("deprecation")
	public static String getWifiState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing Wi-Fi entry both give "DISCONNECTED";
		// otherwise the state's enum name is returned.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info == null ? "DISCONNECTED" : info.getState().name();
	}

	/** Whether this model is one of the dual-radio (SV-LTE) models. */
	public static boolean isSvLteDefault() {
		// A null model becomes empty, which matches none of the names.
		String model = Build.MODEL == null ? "" : Build.MODEL;
		// Four names must match exactly, and two only need to appear somewhere within the model.
		return model.equals("M35t") || model.equals("Coolpad 8736") || model.equals("GT-I9308D")
				|| model.equals("LG-E985T") || model.contains("HUAWEI D2") || model.contains("GT-N7108D");
	}

	/** Runs the command through su; false when su is missing or fails. */
	public static boolean runRootCommand(String command) {
		try {
			// The command is written to su's standard input, followed by exit so the shell ends
			// and waitFor can return; only exit code 0 counts as success.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			return process.waitFor() == 0;
		} catch (Exception e) {
			OTSLog.e("NetworkUtil", "runRootCommand: " + e.getMessage());
			return false;
		}
	}
}
