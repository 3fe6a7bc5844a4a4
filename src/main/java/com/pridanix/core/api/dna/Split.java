/*
 * Plain data holder with a short range, an amountsAndDnas short array and a random flag.
 */
package com.pridanix.core.api.dna;

public class Split {

    public short range;
    public short[] amountsAndDnas;
    public boolean random;
}
