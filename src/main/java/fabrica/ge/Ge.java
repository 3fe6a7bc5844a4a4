/*
 * Holds process-wide static state: a running flag, a log that starts as DefaultLog, and the files,
 * commander and translate services. The three translate helpers forward to the translate field, so
 * it must be assigned before any of them is called.
 */
package fabrica.ge;

import fabrica.ge.command.Commander;
import fabrica.ge.files.Files;
import fabrica.ge.i18n.Translate;
import fabrica.ge.utils.DefaultLog;
import fabrica.ge.utils.Log;

public class Ge {
    private Ge() {}

    public static String TAG = "GE";
    public static boolean running = true;
    public static Log log = new DefaultLog();
    public static Files files;
    public static Commander commander;

    public static Translate translate;

    public static String translate(String id) {
        return translate.get(id);
    }

    public static String translate(String id, String defValue) {
        return translate.get(id, defValue);
    }

    public static String translateFormat(String id, Object... args) {
        return translate.format(id, args);
    }
}
