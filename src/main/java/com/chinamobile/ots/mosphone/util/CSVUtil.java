package com.chinamobile.ots.mosphone.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CSVUtil {
	/** Appends one line to the CSV file at path, making its folder; a missing path writes nothing. */
	public static synchronized void outputLog(String path, String line) {
		if (path == null || path.equals("")) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			w.write(line + "\r\n");
		} catch (IOException e) {
			OTSLog.e("CSVUtil", "cannot write " + path + ": " + e.getMessage());
		}
	}
}
