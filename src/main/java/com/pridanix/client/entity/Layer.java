/*
 * Collects entities in an array that grows as needed, with count giving the number of filled
 * slots.
 */
package com.pridanix.client.entity;

public class Layer {
	public int count;
	public Entity entities[] = new Entity[32];
	
	public void add(Entity entity) {
		if (count >= entities.length) {
			// When the array is full, copy it into one 32 slots larger.
			Entity e[] = new Entity[entities.length+32];
			System.arraycopy(entities, 0, e, 0, entities.length);
			entities = e;
		}
		entities[count] = entity;
		count++;
	}
}
