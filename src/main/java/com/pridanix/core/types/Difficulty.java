/*
 * Maps a difficulty name to its byte code, ignoring case.
 */
package com.pridanix.core.types;

public abstract class Difficulty {
    public static final byte ALL = 0b1100100;
    public static final byte EASY = 0b000000;
    public static final byte MEDIUM = 0b0000001;
    public static final byte HARD = 0b0000010;

    /**
     * The word NORMAL yields MEDIUM; null or any unrecognised name falls back to ALL, since the
     * literal sits on the left of each comparison.
     */
    public static byte parse(String difficulty) {
        byte diff = ALL;
        if ("EASY".equalsIgnoreCase(difficulty)) {
            diff = EASY;
        } else if ("NORMAL".equalsIgnoreCase(difficulty)) {
            diff = MEDIUM;
        } else if ("HARD".equalsIgnoreCase(difficulty)) {
            diff = HARD;
        } else if ("ALL".equalsIgnoreCase(difficulty)) {
            diff = ALL;
        }
        return diff;
    }
}
