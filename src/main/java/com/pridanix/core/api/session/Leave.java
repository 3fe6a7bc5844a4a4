/*
 * Holds the character and user ids of a leaving session.
 */
package com.pridanix.core.api.session;

public class Leave {
    public int charId;
    public int userId;
}
