/*
 * Plain holder of a public short array plus a short range and a random flag.
 */
package com.pridanix.api.dna;

public class Split{
	
	public short[] amountsAndDnas;
	public short range;
	public boolean random;
	
}
