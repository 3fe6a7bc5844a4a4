/*
 * Bundles short dnas values with a short interval value.
 */
package com.pridanix.api.dna;

public class Generate {
	public short[] dnas;
	public short interval;
}
