/*
 * Plain data holder with a dnas short array and short interval and range values.
 */
package com.pridanix.core.api.dna;

public class Spawn {

    public short[] dnas;
    public short interval;
    public short range;
}
