/*
 * Holds an inherited id plus an amount and a target id.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Credit extends Identifiable {
    public int amount;
    public int targetId;
}
