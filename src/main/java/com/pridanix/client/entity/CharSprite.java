/*
 * Holds two public two-dimensional Sprite arrays, walking and swiming, with no logic of its own.
 */
package com.pridanix.client.entity;

public class CharSprite {

	/**
	 * Both arrays start null because nothing in this class assigns them.
	 */
	public Sprite[][] walking;
	public Sprite[][] swiming;
}
