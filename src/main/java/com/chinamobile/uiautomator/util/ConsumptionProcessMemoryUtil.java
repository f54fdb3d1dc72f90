package com.chinamobile.uiautomator.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the running processes from /proc, as columns pid, name, cpu (the clock ticks used
 * during a short sample, as top measures it) and rss (resident pages).
 */
public class ConsumptionProcessMemoryUtil {

	private static final long SAMPLE_MS = 200;

	/**
	 * The first count processes by sortField, largest first; ties put the newest process first.
	 */
	public List<HashMap<String, String>> initPMUtil(String count, final String sortField) {
		HashMap<String, Long> before = new HashMap<String, Long>();
		for (HashMap<String, String> row : readProcesses()) {
			before.put(row.get("pid"), Long.parseLong(row.get("cpu")));
		}
		try {
			Thread.sleep(SAMPLE_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<HashMap<String, String>> list = readProcesses();
		for (HashMap<String, String> row : list) {
			Long old = before.get(row.get("pid"));
			row.put("cpu", String.valueOf(Long.parseLong(row.get("cpu")) - (old == null ? 0 : old)));
		}
		list.sort((a, b) -> {
			int c = compareNumbers(b.get(sortField), a.get(sortField));
			return c != 0 ? c : compareNumbers(b.get("pid"), a.get("pid"));
		});
		int n = Math.min(Integer.parseInt(count), list.size());
		return new ArrayList<HashMap<String, String>>(list.subList(0, n));
	}

	/** Every process with its total clock ticks so far in "cpu". */
	private static List<HashMap<String, String>> readProcesses() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		File[] dirs = new File("/proc").listFiles();
		if (dirs == null) {
			return list;
		}
		for (File dir : dirs) {
			if (!dir.getName().matches("\\d+")) {
				continue;
			}
			try {
				String stat = new String(Files.readAllBytes(new File(dir, "stat").toPath()), StandardCharsets.UTF_8);
				String[] f = stat.substring(stat.lastIndexOf(')') + 2).trim().split(" ");
				String cmdline = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()), StandardCharsets.UTF_8);
				String name = cmdline.isEmpty() ? stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')'))
						: cmdline.split("\u0000")[0];
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("pid", dir.getName());
				row.put("name", name);
				// the fields after the name start at the state (field 3): utime is 14, stime 15, rss 24
				row.put("cpu", String.valueOf(Long.parseLong(f[11]) + Long.parseLong(f[12])));
				row.put("rss", f[21]);
				list.add(row);
			} catch (Exception e) {
				// the process ended while it was read
			}
		}
		return list;
	}

	private static int compareNumbers(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (Exception e) {
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}
}
