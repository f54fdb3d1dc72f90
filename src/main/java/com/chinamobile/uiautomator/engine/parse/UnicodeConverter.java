package com.chinamobile.uiautomator.engine.parse;

/**
 * Writes every character outside ASCII as \\uXXXX, so that the command line stays ASCII, and back.
 */
public class UnicodeConverter {

	public static String chineseToUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String unicodeToChinese(String str) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(str.charAt(i++));
			}
		}
		return sb.toString();
	}
}
