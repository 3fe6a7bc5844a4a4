package com.renrevex.castaway.test;

import fabrica.ge.i18n.PropertiesCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.TreeMap;

public class TestTranslate {

	public static void main(String[] args) {
		
		addLanguage(
				new File("test_data/translation.properties"),
				new File("test_data/translation.new.properties"),"es","it","fr","de");
	}
	
	/**
	 * For each key ending in ".en" after index 1, adds the same key with each new language
	 * suffix, keeping its existing value or "". For example, "menu.title.en" with "es" gives
	 * "menu.title.es". The TreeMap writes keys sorted.
	 */
	public static void addLanguage(File in, File out, String...langs) {
		Map<String, String> result = new TreeMap<String, String>();

		PropertiesCompat props = new PropertiesCompat();
		// A failed load only prints the trace, so props stay empty and an empty file is written.
		try {
			InputStream is = new FileInputStream(in);
			props.load(new InputStreamReader(is, "UTF8"));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (String newLanguage : langs) {
			String langPostfix = "." + newLanguage;
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				result.put(key, value);
				// Only a key ending in ".en" counts; that ".en" is replaced.
				int end = key.endsWith(".en") ? key.length() - 3 : -1;
				if (end > 1) {
					String newKey = key.substring(0, end) + langPostfix;
					result.put(newKey, (String) props.getOrDefault(newKey, ""));
				}
			}
		}

		try {
			// false truncates any existing output file.
			OutputStream os = new FileOutputStream(out, false);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));

			for (Map.Entry<String, String> entry : result.entrySet()) {
				// Escapes newlines so each value stays on one line in the output.
				String line = entry.getKey() + " = " + entry.getValue().replace("\n", "\\n");
				System.err.println(line);
				writer.write(line);
				writer.newLine();
			}

			writer.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
