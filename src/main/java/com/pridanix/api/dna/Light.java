/*
 * Mutable data holder pairing a light's range with r, g and b colour components.
 */
package com.pridanix.api.dna;

public class Light{
	
	public float range;
	public float r, g, b;
	
	public Light(){}
	
	public Light(float range, float r, float g, float b){
		this.range = range;
		this.r = r;
		this.g = g;
		this.b = b;
	}
	
}
