package com.renrevex.castaway.test;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Utility class to merge old translations with new ones.
 * 
 * Pick .en and .* keys from old file and merge them with the new one removing
 * duplicates. If a value for same key is found changes appended key with ***
 * and old value (so you can search *** on merged file and resolve duplicates).
 */
public class TestMergeTranslate {
  /**
   * Reads the three translation files from test_data and merges Spanish, Italian and Portuguese
   * entries into the merged file.
   */
  public static void main(String[] args) throws Exception {
    merge(new File("test_data/translation.properties"), new File("test_data/translation.new.properties"),
        new File("test_data/translation.merged.properties"), "es", "it", "pt");
  }

  public static void merge(File old, File in, File out, String ... langs) throws Exception {
    Properties oldProps = new Properties();
    InputStream oldStream = new FileInputStream(old);
    // The old file is decoded as UTF-8 and the new one as ISO-8859-1, while the output is always
    // written as UTF-8.
    oldProps.load(new InputStreamReader(oldStream, "UTF8"));
    oldStream.close();

    Properties newProps = new Properties();
    InputStream newStream = new FileInputStream(in);
    newProps.load(new InputStreamReader(newStream, "ISO-8859-1"));
    newStream.close();

    // TreeMap keeps the output sorted by key.
    Map<String, String> result = new TreeMap<String, String>();

    for (Map.Entry<Object, Object> entry: oldProps.entrySet()) {
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();

      int end = key.endsWith(".en") ? key.length() - 3 : -1;
      // Keys not ending in ".en" give -1 and are skipped, as are keys whose ".en" starts at index 0 or
      // 1. Old entries in other languages are picked up only through their ".en" key.
      if (end <= 1) continue;

      result.put(key, value);

      for (String newLanguage: langs) {
        String langPostfix = new StringBuilder(".").append(newLanguage).toString();
        // For "title.en", end is 5, so "title.es", "title.it" and "title.pt" are looked up.
        String newKey = key.substring(0, end) + langPostfix;
        // A translation missing from the old file is stored as null, and the new file may fill it.
        result.put(newKey, oldProps.getProperty(newKey, null));
      }
    }

    for (Map.Entry<Object, Object> entry: newProps.entrySet()) {
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();

      String current = result.get(key);

      if (current == null) {
        result.put(key, value);
      } else if (!value.equals(current)) {
        result.put(key, value);
        result.put(key + "***", current);
      }

    }

    OutputStream outStream = new FileOutputStream(out, false);
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF8"));

    for (Map.Entry<String, String> entry: result.entrySet()) {
      String value = entry.getValue();

      // A key that is still null is reported and skipped, and writing goes on with the keys that
      // sort after it.
      if (value == null) {
        System.err.println(entry.getKey() + " = IS NULL!!");
        continue;
      }

      // Newlines are escaped so each entry stays on one line. Other characters are written as they
      // are.
      String line = entry.getKey() + " = " + value.replace("\n", "\\n");
      System.err.println(line);
      writer.write(line);
      writer.newLine();
    }

    writer.flush();
    outStream.close();
  }
}
