/*
 * Defines state kinds as distinct powers of two, so they combine into bit masks with OR.
 */
package com.pridanix.core.api.state;

public class State {

    public static final int NONE = 0;
    public static final int DNA = 1;
    public static final int CHAR = 2;
    public static final int POSITION = 4;

    // DNA | POSITION | LIFE | PICK
    public static final int REQUIRED = 53;
    public static final int MOTION = 8;
    public static final int LIFE = 16;
    public static final int PICK = 32;
}
