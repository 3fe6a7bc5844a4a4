/*
 * Plain data holder with a dnas short array, a float speed and a spawn flag.
 */
package com.pridanix.core.api.dna;

public class Cast {

    public short[] dnas;

    public float speed;
    public boolean spawn;
}
