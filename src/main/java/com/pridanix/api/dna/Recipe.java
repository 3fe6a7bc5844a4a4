/*
 * Plain holder for one public short array of ingredients, null until assigned.
 */
package com.pridanix.api.dna;

public class Recipe{
	
	public short[] ingredients;
	
}
