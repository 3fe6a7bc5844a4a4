/*
 * Maps a tier name to FREE or PREMIUM.
 */
package com.pridanix.core.types;

public class TierType {

    public static final byte FREE = 0;
    public static final byte PREMIUM = 1;

    /**
     * Only PREMIUM, in any case, yields PREMIUM; null and every other string give FREE.
     */
    public static byte parse(String type) {
        if ("PREMIUM".equalsIgnoreCase(type)) {
            return PREMIUM;
        }

        return FREE;
    }
}
