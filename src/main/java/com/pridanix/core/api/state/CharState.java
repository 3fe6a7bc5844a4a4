/*
 * Holds a character's id, name and username.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class CharState extends Identifiable {

    public String name;
    public String username;

    /**
     * Fills target, or a new CharState when target is null, and returns it; the strings are shared
     * by reference.
     */
    public static CharState copy(CharState source, CharState target) {
        if (target == null) target = new CharState();
        target.id = source.id;
        target.name = source.name;
        target.username = source.username;
        return target;
    }

}
