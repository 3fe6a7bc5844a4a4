/*
 * Returns translated text for one language that is fixed at construction. loadFromFile keeps the
 * keys of a properties file that end in ".language" and stores their values under the key with
 * that suffix removed. get returns the stored text, the given fallback, or "[tag]" when nothing is
 * found. With debug on, each missing tag is recorded with the place it was looked up from, and
 * dispose prints these as "tag.lang = " lines on standard error before emptying the table.
 */
package com.renrevex.ge.i18n;

import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Translation tool
 */
public class Translate {
	static final String DEFAULT_LANGUAGE = "en";
	final String language;
	boolean debug;
	HashMap<String,String> missing;
	final HashMap<String,String> translation;

	/**
	 * Constructor using the default language
	 */
	public Translate() {
		this(DEFAULT_LANGUAGE);
	}
	
	/**
	 * @param language Language
	 */
	public Translate(String language) {
		this.language = language;
		this.translation = new HashMap<String,String>();
	}
	
	/**
	 * An exact language_country match ends the search; otherwise the plain language code wins,
	 * then the first entry starting with the language code, then "en". For locale fr_CA,
	 * {"fr_FR","fr"} gives "fr" and {"fr_FR"} gives "fr_FR".
	 */
	public Translate(Locale locale, String... availables) {
		final String language = locale.getLanguage();
		final String country = locale.getCountry();
		final String complete = language + '_' + country;
		String selectedCompleted = null;
		String selectedPartial = null;
		for (String available : availables) {
			if (available.equals(complete)) {
				// jackpot
				selectedCompleted = available;
				break;
			}
			if (selectedCompleted == null && available.equals(language)) {
				selectedCompleted = available;
			}
			if (selectedPartial == null && available.startsWith(language)) {
				selectedPartial = available;
			}
		}
		String chosen = selectedCompleted;
		if (chosen == null) {
			chosen = selectedPartial == null ? DEFAULT_LANGUAGE : selectedPartial;
		}
		this.language = chosen;
		this.translation = new HashMap<String, String>();
	}
	
	public void dispose() {
		if (debug && missing != null) {
			System.err.println("Missing translation tags:");
			final String suffix = '.' + language;
			for (Map.Entry<String,String> entry : missing.entrySet()) {
				System.err.println(entry.getKey() + suffix + " = ");
			}
			missing = null;
		}
		translation.clear();
	}
	/**
	 * Missing tags format as "[tag]" or as nothing depending on get, so parameters may go unused.
	 */
	public String format(String tag, Object... parameters) {
		return String.format(get(tag), parameters);
	}
	public String get(String tag) {
		return get(tag, null);
	}
	public String get(String tag, String fallbackValue) {
		final String r = translation.get(tag);
		final String foundValue;
		if (null == r) {
			if (debug) {
				if (missing == null) {
					missing = new HashMap<String,String>();
				}
				// Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is whoever
				// called this two-argument overload.
				final StackTraceElement e = Thread.currentThread().getStackTrace()[2];
				final String origin = String.format("%s - %s - %s():%d",
						e.getClassName(), e.getFileName(), e.getMethodName(), e.getLineNumber());
				// A tag missed several times keeps one entry, holding the origin of the latest
				// miss.
				missing.put(tag, origin);
			}
			foundValue = null != fallbackValue ? fallbackValue : "[" + tag + ']';
		} else {
			foundValue = r;
		}
		return foundValue;
	}
	public String getLanguage() {
		return this.language;
	}

	public void loadFromFile(File propFile) {
		final PropertiesCompat p = new PropertiesCompat();
		try {
			final InputStream in = propFile.read();
			// The file is decoded as UTF-8; if loading fails the error is logged and only the keys
			// loaded before the failure, if any, are processed.
			p.load(new InputStreamReader(in, "UTF8"));
			in.close();
		} catch (Exception e) {
			Ge.log.e("Unable to load language file: " + propFile, e);
		}
		final String suffix = '.' + language;
		for (Map.Entry<Object,Object> entry : p.entrySet()) {
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();
			// Keys read "tag.lang"; the text before the trailing ".lang" is the tag, e.g.
			// "menu.start.en" gives "menu.start" for en.
			final int pos = key.endsWith(suffix) ? key.length() - suffix.length() : -1;
			// The tag must be at least two characters long: "ab.en" stores "ab", while "a.en" and
			// ".en" are skipped.
			if (pos > 1) {
				translation.put(key.substring(0, pos), value);
			}
		}
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
