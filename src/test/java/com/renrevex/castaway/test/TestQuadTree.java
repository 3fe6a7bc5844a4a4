/*
 * Tries QuadTree by inserting 10,000 small entities at random spots in a tree of size 256 and
 * running a fixed query. E fills AbstractEntity with empty lifecycle hooks, and EntityArray
 * supplies the container the query fills. Nothing is asserted. The tree, the hits and the
 * per-round counts are printed for inspection.
 */
package com.renrevex.castaway.test;

import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.entity.AbstractEntityArray;
import com.pridanix.core.math.QuadTree;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class TestQuadTree {
	/**
	 * A minimal entity holding only an id and a position. Every lifecycle hook is empty.
	 */
	class E extends AbstractEntity {
		public E(int id, int x, int y) {
			this.id = id;
			this.posX = x;
			this.posY = y;
		}
		
		@Override protected void loading() { }
		@Override protected void applyStates() { }
		@Override protected void init() { }
		@Override protected void activated() { }
		@Override protected void deactivated() { }
		@Override protected void update(float dt) { }
	}
	
	class EntityArray extends AbstractEntityArray<AbstractEntity> {

		@Override
		protected AbstractEntity[] createArray(int size) {
			return new AbstractEntity[size];
		}
		
	}
	
	@Test
	public void testQuadTree() {
		QuadTree quadTree = new QuadTree(256);
		
		Random random = new Random();
		for (int i = 0; i < 10000; i++) {
			// nextInt(255) yields 0 to 254, so every entity lands inside the size-256 tree.
			quadTree.update(new E(i, random.nextInt(255), random.nextInt(255)), true);
		}
		
		System.out.println(quadTree);
		
		EntityArray r = new EntityArray();
		quadTree.query(50, 100, 1, r);
		
		for (int i = 0; i < r.count; i++) {
			AbstractEntity e = r.items[i];
			System.out.println(e.id +" @ "+ e.posX +":"+ e.posY);
		}
	}

	@Test
	public void testQuadTreeRepetition() {
		QuadTree quadTree = new QuadTree(256);
		
		Random random = new Random();
		
		ArrayList<E> items = new ArrayList<>();
		
		for (int i = 0; i < 10000; i++) {
			items.add(new E(i, random.nextInt(255), random.nextInt(255)));
		}

		EntityArray r = new EntityArray();
		for (int i=0;i<100;i++) {
			// Each of the 100 rounds resets the tree, moves every entity to a new random spot and
			// reinserts it. It then clears the reused result array, repeats the same query and
			// prints only the count.
			quadTree.reset();
			
			for (int j = 0; j < 10000; j++) {
				E e = items.get(j);
				e.posX = random.nextInt(255);
				e.posY = random.nextInt(255);
				quadTree.update(e, true);
			}
			
			r.clear();
			quadTree.query(50, 100, 1, r);
			System.out.println("Query: "+ r.count);
		}
	}
}
