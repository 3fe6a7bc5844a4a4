/*
 * Picks one language, loads the matching tag.language entries from property files into a map, and
 * looks translations up by tag. The Locale constructor chooses among the available languages;
 * loadFromFile may be called several times, later files overwriting equal tags. get falls back to
 * a default or "[tag]", and with debug on it records each missing tag so dispose can print them to
 * stderr before clearing the map.
 */
package fabrica.ge.i18n;

import fabrica.ge.Ge;
import fabrica.ge.files.File;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Easy translation of strings. Translations must follow the format:
 * [tag1].[language.ext] = [translation]
 * [tag2].[language.ext] = [translation]
 * ...
 * [tagN].[language.ext] = [translation]
 * where "language" must match the Translator.language string
 */
public class Translate {
	static final String DEFAULT_LANGUAGE = "en";

	/// language string constructed from the Locale
	final String language;
	/**
	 * Keys are tags with the language suffix already removed.
	 */
	final HashMap<String, String> translation;

	/// enable missing tags log
	boolean debug;
	/**
	 * Maps each tag to the caller's class, file, method and line; created on the first miss and
	 * dropped by dispose.
	 */
	HashMap<String, String> missing;


	/** Construct with the default English language */
	public Translate() {
		this( DEFAULT_LANGUAGE );
	}


	public Translate( String language ) {
		this.language = language;
		this.translation = new HashMap<String, String>();
	}


	/** Construct with the provided Locale and a list of available languages such as:
	 * {"ca", "en", "es", "fi"}.
	 * @param locale current locale
	 * @param availableLanguages list of available languages to pick from
	 */
	public Translate( Locale locale, String... availableLanguages ) {
		String languageName = locale.getLanguage();
		String languageCountryName = languageName + "_" + locale.getCountry();
		String bestSoFar = null;
		String progress = null;

		// An exact language_country match wins at once; otherwise the first exact language match,
		// then the first entry merely starting with the language code, then English. Example:
		// locale es_ES with {"en", "es_MX"} picks es_MX; with {"ca", "en"} it picks en.
		for ( String language : availableLanguages ) {
			if ( language.equals( languageCountryName ) ) {
				bestSoFar = language;
				break;
			}
			else if ( bestSoFar == null && language.equals( languageName ) ) {
				bestSoFar = language;
			} else if ( progress == null && language.startsWith( languageName ) ) {
				progress = language;
			}
		}

		if ( bestSoFar == null ) {
			if ( progress == null ) bestSoFar = DEFAULT_LANGUAGE;
			else bestSoFar = progress;
		}

		this.language = bestSoFar;
		this.translation = new HashMap<String, String>();
	}


	/** Clear the string cache and print the missing strings if in debug mode  */
	public void dispose() {
		if ( debug && missing != null ) {
			System.err.println( "Missing translation tags:" );
			String ext = "." + language;

			for ( Map.Entry<String, String> e : missing.entrySet() ) {
				// Printed as tag.language = so each line can be filled in and pasted into a
				// language file.
				System.err.println( e.getKey() + ext + " = " );
			}

			missing = null;
		}

		translation.clear();
	}


	/** Simple string formatting
	 * @param key translation id without the language extension
	 * @param replacements optional list of values to replace placeholders
	 * @return formatted translation or "[key]" if not found
	 * @see String.format( String, Object... )
	 */
	public String format( String key, Object... replacements ) {
		// The translation is the format string, so a literal percent sign in it must be written
		// %%; a missing tag formats "[key]".
		return String.format( get( key ), replacements );
	}


	/** @return translation of {@code key} or "[key]" if not found */
	public String get( String key ) {
		return get( key, null );
	}


	/** @return translation of {@code key} or {@code defaultValue} if not found */
	public String get( String key, String defaultValue ) {
		String val = translation.get( key );

		if ( val == null ) {
			if ( debug ) {
				if ( missing == null ) {
					missing = new HashMap<String, String>();
				}

				// Index 2 skips getStackTrace and this method, naming the frame that called
				// get(key, defaultValue).
				StackTraceElement el = Thread.currentThread().getStackTrace()[2];
				String loc = String.format( "%s - %s - %s():%d",
					el.getClassName(),
					el.getFileName(),
					el.getMethodName(),
					el.getLineNumber()
				);

				// Keyed by tag, so repeated misses keep only the latest location.
				missing.put( key, loc );
			}

			if ( defaultValue == null ) {
				defaultValue = "[" + key + "]";
			}
		}
		else {
			defaultValue = val;
		}

		return defaultValue;
	}


	/** @return language selected when the instance was created */
	public String getLanguage() {
		return language;
	}


	/** Load hash table from a language file */
	public void loadFromFile( File file ) {
		PropertiesCompat prop = new PropertiesCompat();

		try {
			InputStream is = file.read();
			// Decoded as UTF-8 whatever the platform charset is.
			prop.load( new InputStreamReader( is, "UTF8" ) );
			is.close();
		}
		catch ( Exception e ) {
			// Loading goes on with whatever entries were read, possibly none.
			Ge.log.e( "Unable to load language file: " + file, e );
		}

		String ext = "." + language;

		for ( Map.Entry<Object, Object> e : prop.entrySet() ) {
			String key = (String)e.getKey();
			String value = (String)e.getValue();

			// split key strings: key value.locale
			if ( key.length() > ext.length() && key.endsWith( ext ) ) {
				// The length check skips a key that is only the suffix, which would leave an empty
				// tag. Example: with language en, title.en is stored as title and title.es is
				// ignored.
				key = key.substring( 0, key.length() - ext.length() );
				translation.put( key, value );
			}
		}
	}


	/** Toggle missing translation output to stderr */
	public void setDebug( boolean value ) {
		debug = value;
	}
}
