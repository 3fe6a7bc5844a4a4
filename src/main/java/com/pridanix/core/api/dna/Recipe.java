/*
 * Plain data holder with a short price and an ingredients short array.
 */
package com.pridanix.core.api.dna;

public class Recipe {

    public short price;
    public short[] ingredients;
}
