package com.chinamobile.uiautomator.engine.parse;

/**
 * Makes a jsonCommand safe inside a double-quoted shell argument and back: '%', '"' and the
 * space are written as %25, %22 and %20.
 */
public class ServiceTestJsonConverter {

	public static String jsonCommandEncode(String json) {
		if (json == null) {
			return "";
		}
		return json.replace("%", "%25").replace("\"", "%22").replace(" ", "%20");
	}

	public static String jsonCommandDecode(String encoded) {
		if (encoded == null) {
			return "";
		}
		return encoded.replace("%20", " ").replace("%22", "\"").replace("%25", "%");
	}
}
