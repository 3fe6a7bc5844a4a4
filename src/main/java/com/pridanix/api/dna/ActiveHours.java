/*
 * Pairs a start and an end value, each a signed byte.
 */
package com.pridanix.api.dna;

public class ActiveHours {
	public byte start;
	public byte end;
}
