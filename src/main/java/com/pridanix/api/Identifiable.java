/*
 * Base type giving subclasses a public, mutable int id.
 */
package com.pridanix.api;

public class Identifiable {
	public int id;
	
	public Identifiable(int id) {
		this.id = id;
	}
	
	/**
	 * Leaves id at zero until it is assigned.
	 */
	public Identifiable() {
		
	}
}
