/*
 * Holds source and destination ids and slots plus an amount.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Transfer extends Identifiable {

    public int toId;
    public int toSlot;
    public int fromSlot;
    public int fromId;
    public int amount;
}
