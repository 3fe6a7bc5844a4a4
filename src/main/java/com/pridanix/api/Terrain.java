/*
 * Holds a 1024 by 1024 byte grid, allocated once from size.
 */
package com.pridanix.api;

public class Terrain {
	public int size = 1024;
	public byte[][] data = new byte[size][size];
}
