/*
 * Holds craft request data: recipe, crafter, credits, pick flag, dna id, amount and coordinates.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Craft extends Identifiable {
    public int recipe;
    public int crafterId;
    public int credits;
    public boolean pick;
    public short dnaToCraftId;
    public short amount;

    public int x, y;
}
