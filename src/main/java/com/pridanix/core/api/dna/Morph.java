/*
 * Plain data holder with a dnas short array and a short delay.
 */
package com.pridanix.core.api.dna;

public class Morph {

    public short[] dnas;
    public short delay;
}
