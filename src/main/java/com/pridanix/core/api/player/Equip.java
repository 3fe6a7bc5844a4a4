/*
 * Holds an inherited id, an item id and two byte slot numbers.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Equip extends Identifiable {
    public int itemId;
    public byte toSlot;
    public byte equipSlot;
}
