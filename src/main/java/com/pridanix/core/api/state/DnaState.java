/*
 * Pairs an inherited id with a Dna reference.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.api.dna.Dna;

public class DnaState extends Identifiable {
    public Dna dna;

    /**
     * Copies the id and the same Dna reference, not a duplicate, and creates a target when it is
     * null.
     */
    public static DnaState copy(DnaState source, DnaState target) {

        if (target == null) target = new DnaState();

        target.id = source.id;
        target.dna = source.dna;

        return target;
    }
}
