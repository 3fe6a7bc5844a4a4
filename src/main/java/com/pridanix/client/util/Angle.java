/*
 * Names eight compass directions as int codes from 0 to 7.
 */
package com.pridanix.client.util;

public interface Angle {
    /**
     * Codes step clockwise from east, through south, west and north.
     */
    public static final int E = 0;
    public static final int SE = 1;
    public static final int S = 2;
    public static final int SW = 3;
    public static final int W = 4;
    public static final int NW = 5;
    public static final int N = 6;
    public static final int NE = 7;
}
