/*
 * Bundles short dnas values with a byte size and a stash flag.
 */
package com.pridanix.api.dna;

public class Container {
	public short[] dnas;
	public byte size;
	public boolean stash;
}
