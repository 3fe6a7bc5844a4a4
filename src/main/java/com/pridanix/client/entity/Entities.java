/*
 * Client entity pool that supplies Entity arrays and instances to the shared base, and on each
 * update counts in updatedCount how many entities the inherited per-entity update reported as
 * updated.
 */
package com.pridanix.client.entity;

import com.pridanix.core.api.entity.AbstractEntities;

public class Entities extends AbstractEntities<Entity> {
	public int updatedCount;

	public Entities (int maxEntities) {
		super(maxEntities);
	}

	@Override
	protected Entity[] newArray (int length) {
		return new Entity[length];
	}

	@Override
	protected Entity newInstance () {
		return new Entity();
	}
	
	@Override
	public void update (float delta) {
		updatedCount = 0;
		for (int i = 0; i < size; i++) {
			if (update(items[i], delta)) {
				updatedCount++;
			}
		}
	}

}
