/*
 * Plain holder for one public short array, null until assigned by callers.
 */
package com.pridanix.api.dna;

public class Respawn{
	
	public short[] dnas;
	
}
