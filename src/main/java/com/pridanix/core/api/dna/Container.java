/*
 * Plain data holder with a dnas short array, a byte size and a stash flag.
 */
package com.pridanix.core.api.dna;

public class Container {

    public short[] dnas;

    public byte size;
    public boolean stash;
}
