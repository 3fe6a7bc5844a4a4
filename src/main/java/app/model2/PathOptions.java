/*
 * Holds path mode, limit and flags. Two static parsers map option text to mode bytes, ignoring
 * case.
 */
package app.model2;

public class PathOptions {
    public byte mode;
    public short limit;
    public byte flags;

    public static byte parseMode(String s) {
        if ("closest".equalsIgnoreCase(s)) return 0;
        if ("best".equalsIgnoreCase(s)) return 1;
        // Unknown or null text falls back to 0, the same result as "closest".
        return 0;
    }

    public static byte parseSelectMode(String s) {
        if ("closest".equalsIgnoreCase(s)) return 0;
        if ("smart".equalsIgnoreCase(s)) return 1;
        // Unknown or null text falls back to 0, the same result as "closest".
        return 0;
    }
}
