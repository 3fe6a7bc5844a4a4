/*
 * Holds byte-coded path and targeting modes plus a path range, and parses mode names into those
 * codes.
 */
package com.pridanix.core.api.dna;

public class Intelligence {

    public static final byte PATH_CLOSEST = 0;
    public static final byte PATH_BEST = 1;

    public static final byte TARGETING_CLOSEST = 0;
    public static final byte TARGETING_SMART = 1;

    public byte pathMode;
    public short pathRange;
    public byte targeting;

    /**
     * Matching ignores case, and only "best" yields PATH_BEST; any other text, or null, gives
     * PATH_CLOSEST.
     */
    public static byte parsePathType(String value) {
        return !"closest".equalsIgnoreCase(value) && "best".equalsIgnoreCase(value) ? PATH_BEST : PATH_CLOSEST;
    }

    /**
     * Only "smart" gives TARGETING_SMART; anything else, null included, gives TARGETING_CLOSEST.
     */
    public static byte parseTargeting(String value) {
        return !"closest".equalsIgnoreCase(value) && "smart".equalsIgnoreCase(value) ? TARGETING_SMART : TARGETING_CLOSEST;
    }
}
