/*
 * Bundles short dnas values with a spawn flag and a float speed.
 */
package com.pridanix.api.dna;

public class Cast {
	public short[] dnas;
	public boolean spawn;
	public float speed;
}
