/*
 * Carries one int code; the constants give six distinct denial reasons the values one through six.
 */
package com.pridanix.core.api.security;

public class AccessDenied {

    public static final int FULL_GAME_ONLY = 6;
    public static final int WORLD_NOT_INITIALIZED = 5;
    public static final int USER_ID_NOT_FOUND = 4;
    public static final int USER_NOT_ALLOWED = 3;
    public static final int USER_NOT_ACCEPTED = 2;
    public static final int USER_NOT_SIGNED = 1;
    public int code;
}
