/*
 * Plain data holder with one short dna value and an int surfaces field.
 */
package com.pridanix.core.api.dna;

public class Extract {

    public short dna;
    public int surfaces;
}
