/*
 * Copies an id and its Dna reference into a reused instance, allocating one only when null is
 * passed.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;
import com.pridanix.api.dna.Dna;

public class DnaState extends Identifiable {
    public Dna dna;
    
    public static DnaState copy(DnaState source, DnaState pooled) {
        if (pooled == null) pooled = new DnaState();
        pooled.id = source.id;
        pooled.dna = source.dna;
        return pooled;
    }
}
