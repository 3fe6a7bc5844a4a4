/*
 * Copies a character's id, name and username into a reused instance, allocating a new one only
 * when null is passed, and returns it.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;

public class CharState extends Identifiable {
    public String name;
    public String username;

    public static CharState copy(CharState source, CharState pooled) {
        if (pooled == null) pooled = new CharState();
        pooled.id = source.id;
        pooled.name = source.name;
        pooled.username = source.username;
        return pooled;
    }
        
}
