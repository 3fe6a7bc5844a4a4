/*
 * Plain data holder with a dnas short array and a short interval.
 */
package com.pridanix.core.api.dna;

public class Generate {

    public short[] dnas;
    public short interval;
}
