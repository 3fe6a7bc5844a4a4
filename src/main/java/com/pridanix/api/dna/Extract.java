/*
 * Pairs one short dna value with an int surfaces value.
 */
package com.pridanix.api.dna;

public class Extract {
	public short dna;
	public int surfaces;
}
