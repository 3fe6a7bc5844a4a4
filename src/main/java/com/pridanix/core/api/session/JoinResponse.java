/*
 * Holds a join result: a byte code set to one of five constants from 0 to 4, plus user and
 * character ids, a map name and a message.
 */
package com.pridanix.core.api.session;

public class JoinResponse {

    public static final byte NONE = 0;
    public static final byte LOADING = 1;
    public static final byte AUTHORIZED = 2;
    public static final byte ACCESS_DENIED = 3;
    public static final byte INTERNAL_ERROR = 4;

    public byte code;
    public int userId;
    public int charId;
    public String map;
    public String message;

}
