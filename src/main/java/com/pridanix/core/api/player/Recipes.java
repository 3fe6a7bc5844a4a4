/*
 * Holds a crafter id and an array of dna ids, one for each recipe entry.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Recipes extends Identifiable {
    public int crafterId;
    public short[] dnas;

    /**
     * Starts with an empty array rather than null, so it can be iterated at once.
     */
    public Recipes() {
        this.dnas = new short[0];
    }
}
