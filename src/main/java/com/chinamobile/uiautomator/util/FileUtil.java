/*
 * Gives the path of the step result CSV on external storage and appends one comma-joined line to
 * it per call, creating its folder first.
 */
package com.chinamobile.uiautomator.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends one record per step to the engine's result file on external storage:
 * start,name,method,duration,state.
 */
public class FileUtil {

	public static File getResultFile() {
		return new File(Environment.getExternalStorageDirectory(), "OTSUIAutomator/result.csv");
	}

	public static synchronized void fillData(long start, String name, String method, long duration, String state) {
		File file = getResultFile();
		// FileOutputStream cannot create missing folders, so the folder is made first; an existing
		// folder is left as it is.
		file.getParentFile().mkdirs();
		// Append mode keeps earlier records, and the class-level lock keeps lines from concurrent
		// calls whole.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
			w.write(start + "," + name + "," + method + "," + duration + "," + state + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
