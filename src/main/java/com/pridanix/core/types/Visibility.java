/*
 * Maps visibility names, ignoring case, to three byte levels declared in an abstract holder class.
 */
package com.pridanix.core.types;

public abstract class Visibility {

    public static final byte None = 0;
    public static final byte Near = 1;
    public static final byte Always = 2;

    /**
     * Unknown or null input gives None.
     */
    public static byte parse(String value) {
        byte visibility = None;
        // Calling equalsIgnoreCase on the literal returns false for null, so "near" gives Near and
        // "far" or null keep None.
        if ("Near".equalsIgnoreCase(value)) {
            visibility = Near;
        } else if ("Always".equalsIgnoreCase(value)) {
            visibility = Always;
        } else if ("None".equalsIgnoreCase(value)) {
            visibility = None;
        }
        return visibility;
    }
}
