package com.renrevex.ge;

import com.renrevex.ge.command.Commander;
import com.renrevex.ge.files.Files;
import com.renrevex.ge.i18n.Translate;
import com.renrevex.ge.utils.DefaultLog;
import com.renrevex.ge.utils.Log;

/**
 * Global access point for the log, file access, commander and translations. translate must be
 * assigned before any translate call.
 */
public class Ge {
    private Ge() {}

    public static String TAG = "GE";
    public static boolean running = true;
    public static Log log = new DefaultLog();
    public static Files files;
    public static Commander commander;

    public static Translate translate;

    /**
     * These calls only delegate to the current translate instance.
     */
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
