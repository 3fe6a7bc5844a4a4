/*
 * Holds one point of a path: its position, its length, its node and the dna it stands on.
 * checkForDensityChange adopts the node's dna when it is a different object and returns true. copy
 * takes every field of another step and shares its dna and node references.
 */
package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;

public class Step {
    public Dna dna;
    public float length;
    public Node node;
    public float x;
    public float y;

    public boolean checkForDensityChange() {
        if (node != null && node.dna != dna) {
            dna = node.dna;
            return true;
        }
        return false;
    }

    public void copy(Step node) {
        x = node.x;
        y = node.y;
        dna = node.dna;
        this.node = node.node;
        length = node.length;
    }
}
