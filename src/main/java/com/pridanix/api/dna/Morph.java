/*
 * Plain holder of a public short array and a short delay, null and zero until assigned.
 */
package com.pridanix.api.dna;

public class Morph{

	public short[] dnas;
	
	public short delay;
	
}
