package com.chinamobile.ots.mosphone.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The plug-in's texts in "zh" or "en", from the UTF-8 file strings_<code>.properties beside the
 * class given to init.
 */
public class LanguageManager {
	private static final LanguageManager instance = new LanguageManager();
	private Properties strings = new Properties();

	public static LanguageManager getInstance() {
		return instance;
	}

	/** Loads the texts of languageCode; any code but "en" gives Chinese. */
	public synchronized void init(Class<?> owner, String languageCode) {
		String code = "en".equals(languageCode) ? "en" : "zh";
		Properties p = new Properties();
		try (InputStream in = owner.getResourceAsStream("strings_" + code + ".properties")) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			OTSLog.e("LanguageManager", "no texts for " + code + ": " + e.getMessage());
		}
		strings = p;
	}

	/** The text of key with {0}, {1}... filled from args; the key itself where no text is loaded. */
	public synchronized String getString(String key, Object... args) {
		String text = strings.getProperty(key, key);
		return args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
