/*
 * Holds an inherited id, x and y coordinates, a target id and a source slot.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Drop extends Identifiable {

    public int x;
    public int y;

    public int targetId;
    public int fromSlot;
}
