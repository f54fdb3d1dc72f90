package com.chinamobile.ots.mosphone.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssertUtils {
	/** Copies the asset of that name to the path on the phone. */
	public static void copyDateFromAssetToPhone(Context context, String assetName, String path) throws IOException {
		try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(path)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
	}
}
