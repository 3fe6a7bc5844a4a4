/*
 * Plain data holder wrapping a single dnas short array.
 */
package com.pridanix.core.api.dna;

public class Respawn {

    public short[] dnas;
}
