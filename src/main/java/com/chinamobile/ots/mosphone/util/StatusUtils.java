package com.chinamobile.ots.mosphone.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Tells the CTP server the state of a paired call test. Status "2": the answering phone registers
 * its number under the pair code; status "3": the dialling phone asks for the numbers registered
 * under it. Without a server address nothing is sent.
 */
public class StatusUtils {
	private static String serverAddress;

	/** The CTP server as "host" or "host:port", from the bundle's OTSCloudServerIP. */
	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	private static String baseUri() {
		return "http://" + serverAddress + "/ctp/status/";
	}

	public static StatusObject uploadStatus(Context context, String pairCode, String status, String localNum,
			String targetNum) {
		StatusObject result = new StatusObject();
		if (serverAddress == null || serverAddress.equals("")) {
			return result;
		}
		String uri = baseUri() + "upload.do?paircode=" + Uri.encode(String.valueOf(pairCode)) + "&status="
				+ Uri.encode(status) + "&localnum=" + Uri.encode(String.valueOf(localNum)) + "&targetnum="
				+ Uri.encode(String.valueOf(targetNum));
		try {
			String reply = CloudInfoObtainManager.getInstance(context).getInfoFromCloud(uri);
			JSONObject json = new JSONObject(reply);
			result.executeID = json.optString("executeID");
			JSONArray numbers = json.optJSONArray("num_list");
			for (int i = 0; numbers != null && i < numbers.length(); i++) {
				result.num_list.add(numbers.getString(i));
			}
		} catch (Exception e) {
			OTSLog.e("StatusUtils", "uploadStatus: " + e.getMessage());
		}
		return result;
	}

	public static void uploadStopStatus(Context context, String executeID) {
		if (serverAddress == null || serverAddress.equals("") || executeID == null || executeID.equals("")) {
			return;
		}
		try {
			CloudInfoObtainManager.getInstance(context).getInfoFromCloud(baseUri() + "stop.do?executeID=" + Uri.encode(executeID));
		} catch (Exception e) {
			OTSLog.e("StatusUtils", "uploadStopStatus: " + e.getMessage());
		}
	}

	/** The operator's call-start number, the first line of ots/operatorPhoneNum.txt on external storage; "" without one. */
	public static String getOperatorPhoneNum() {
		File file = new File(Environment.getExternalStorageDirectory(), "ots/operatorPhoneNum.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line = r.readLine();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		}
	}
}
