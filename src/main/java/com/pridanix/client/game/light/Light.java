/*
 * Plain mutable holder for a light's position, range and color components.
 */
package com.pridanix.client.game.light;

public class Light {
	public float x, y, range;
	public float r, g, b;
}
