/*
 * Finds the active, non-player, top-level entities in vision that lie within reach of a world
 * point and returns them in a sorted set. It fills a fixed pool of 50 reusable Pickable holders,
 * so no objects are allocated per pick. The returned set belongs to the picker and is cleared on
 * the next call.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import java.util.TreeSet;

public class Picker {
	private final Pickable[] pickables;
	private static final float PICK_RANGE = 0.8f;
	
	private final TreeSet<Pickable> list;

	public Picker() {
		pickables = new Pickable[50];
		for (int i = 0; i < pickables.length; i++)
		{
			pickables[i] = new Pickable();
		}
		this.list = new TreeSet<Pickable>();
	}
	
	public void clear() {
		list.clear();
	}
	
	/**
	 * Returns a list of all entities at x, y from highest priority to lowest, 
	 * and to closest.
	 */
	public TreeSet<Pickable> pick(float x, float y) {
		list.clear();
		for (int l = 0; l < C.vision.layers.length; l++)
		{
			Array<Entity> layer = C.vision.layers[l];
			for (int i = 0; i < layer.size; i++)
			{
				Entity entity = layer.get(i);
				
				if (!entity.active) continue;
				if (entity.id == C.playerId) continue;
				if (entity.pickState == null) continue;
				if (entity.dna == null) continue;
				if (entity.pickState.parentId > 0) continue;
				
				// Stops at 50 results. The pool index equals the set size, so each added entry
				// takes the next free holder.
				int count = list.size();
				if (count >= pickables.length)
				{
					return list;
				}
				
				float distance = entity.pos.dst(x, y);
				// Reach grows with height scale, e.g. scale.y 2 gives 1.6 units; below 1 the reach
				// stays 0.8.
				if (distance > PICK_RANGE * Math.max(1, entity.scale.y)) continue;
				if (isPicked(entity, count)) continue;
				
				Pickable box = pickables[count];
				box.entity = entity;
				box.distance = distance;

				list.add(box);
			}
		}
		return list;
	}

	private boolean isPicked(Entity entity, int count) {
		for (int j = 0; j < count; j++)
		{
			if (pickables[j].entity == entity) return true;
		}
		return false;
	}

	public class Pickable implements Comparable<Pickable> {
		public float distance;
		public Entity entity;
		
		/**
		 * Orders by higher pickPriority, then higher layer, then name, then nearer distance. It
		 * never returns 0 for two set entries, so entries with equal keys both stay in the
		 * TreeSet.
		 */
		@Override
		public int compareTo(Pickable o) {
			if (this.entity == null || o.entity == null) return 0;
			
			if (this.entity.pickPriority > o.entity.pickPriority) return -1;
			if (this.entity.pickPriority < o.entity.pickPriority) return 1;
			if (this.entity.layer > o.entity.layer) return -1;
			if (this.entity.layer < o.entity.layer) return 1;
			long name = entity.dnaState.dna.name.compareTo(o.entity.dnaState.dna.name); 
			if (name != 0) return (int) name;
			
			if (this.distance < o.distance) return -1;
			return 1;
		}
	}

}
