/*
 * Plain holder of a public short array plus short range and interval values.
 */
package com.pridanix.api.dna;

public class Spawn{
	
	public short[] dnas;
	public short range;
	public short interval;
	
}
