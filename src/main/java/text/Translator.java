package text;

import app.log.AppLog;
import app.storage.StorageBackend;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Simple tool for translations.
 * <p>
 * The translation keys look like this:
 * <code>key.[languageTag] = The translated text.</code>
 */
public class Translator {

    /**
     * The chosen name of this translated language. For example: "en"
     *
     * Used as a suffix in the translation keys.
     */
    final String languageTag;

    /**
     * The translations by key, without the language suffix.
     */
    final HashMap<String,String> translations;

    /**
     * The locale.
     */
    final Locale locale;

    /**
     * Missing keys with the place they were asked from, collected when debugging.
     */
    HashMap<String, String> missingTags;

    boolean debug;

    private boolean useFahrenheit;

    /**
     * Determines the best language tag for the locale.
     *
     * @param locale
     *            the locale to translate for
     * @param candidates
     *            the available language tags
     *
     * @see #languageTag
     */
    public Translator(Locale locale, String... candidates) {
    	// An exact "lang_COUNTRY" candidate wins at once; otherwise an exact language match, then
    	// the first candidate starting with the language, then "en". For de_AT with "de_DE" and
    	// "de" the result is "de"; with only "de_DE" it is "de_DE".
    	this.locale = locale;
        String lang = locale.getLanguage();
        String ctry = locale.getCountry();
        String poss = lang+"_"+ctry;
        String match1 = null;
        String match2 = null;
        for (String c : candidates) {
            if(c.equals(poss)){
				match1 = c;
                break;
            }else{
                if(match1 == null){
                    if(c.equals(lang))
						match1 = c;
                }
                if(match2 == null){
                    if(c.startsWith(lang))
						match2 = c;
                }
            }
        }
        if (match1 != null)
			match2=match1;
		if(match2==null)
			match2="en";
        languageTag = match2;
        translations = new HashMap<>();
        // Fahrenheit only when the country is US, in any case.
        useFahrenheit = "US".equalsIgnoreCase(ctry);
    }

    public void reportMissingTags() {
        if(debug && missingTags != null) {
			System.err.println("Missing translation tags:");
            String suffix = "."+languageTag;
            for (Map.Entry<String, String> missing : missingTags.entrySet()) {
                System.err.println(missing.getKey() + suffix + " = ");
            }
            // Reset so the next report lists only keys missed since this one.
            missingTags=null;
        }
        // Translations are cleared on every call, debug or not; loadTranslations must run again
        // before further lookups.
        translations.clear();
    }

    /**
     * Returns a formatted version for a translation key.
     *
     * @param key the code for a translation
     *
     * @see String#format(String, Object...)
     */
    public String format(String key, Object... args) {
        // A missing key formats its "[key]" placeholder instead.
        return String.format(get(key), args);
    }

    public String formatTemperature(float temperature) {
		return useFahrenheit
				? String.format(locale, "%.1f F", temperature*9/5+32)
				: String.format(locale, "%.1f C", temperature);
    }

    public String get(String key) {
        return lookup(key, null);
    }

    /**
     * A variant of {@link #get(String)} that returns a default value if the translation
     * tag is missing.
     *
     * @param key the code for a translation
     * @param defvalue the value to return when the translation is missing
     * @return the translation, or the default
     */
    public String lookup(String key, String defvalue){
        String trans = translations.get(key);
        if(trans != null) {
            return trans;
        }else {
            if(debug){
                if (missingTags == null) {
                    missingTags = new HashMap<>();
                }
                // Index 2 is the direct caller of lookup, so calls through get or format record
                // those methods.
                StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
                String loc = String.format(Locale.US, "%s - %s - %s():%d", ste.getClassName(), ste.getFileName(), ste.getMethodName(), ste.getLineNumber());
                // Only the most recent location per key is kept.
                missingTags.put(key, loc);
            }
			// Missing keys show as "[key]" unless a default is given.
			return defvalue==null? '['+key+']':defvalue;
        }
        
    }

    public String getLanguageTag() {
    	return languageTag;
    }

    public Locale getLocale() {
    	return locale;
    }

    /**
     *
     * @param languageFile
     *
     * @implNote If the file can't be loaded, then the tags will use "[tag]" as default values.
     * @see #lookup(String, String)
     */
    public void loadTranslations(StorageBackend languageFile) {

        PropertyFile lang = new PropertyFile();
        try {
            InputStream is = languageFile.read();
            // On failure the error is logged and any entries parsed before it are still used.
            lang.load(new InputStreamReader(is, "UTF8"));
            is.close();
        } catch(Exception e) {
            // missing or damaged
            AppLog.log.error("Unable to load language file: "+languageFile, e);
        }
        String suffix = "."+languageTag;
        for (Map.Entry<Object, Object> entry : lang.entrySet()) {
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // "greeting.en" with tag "en" is stored as "greeting". Only a trailing suffix counts,
            // and keys shorter than two characters before the suffix are
            // skipped.
            int i = k.endsWith(suffix) ? k.length() - suffix.length() : -1;
            if (i>1) {
                k = k.substring(0, i);
                translations.put(k,v);
            }
        }

    }

    public String getReplaced(String key, String repl, String with) {
        // Without a replacement the plain translation is returned.
        if (with==null) {
            return get(key);
        } else {
            return get(key).replace(repl, with);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
