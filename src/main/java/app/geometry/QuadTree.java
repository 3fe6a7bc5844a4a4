/*
 * Holds the root QuadTreeNode for a square of side capacity at the origin and forwards inserts,
 * queries and dumps to it. rebuild starts over with an empty root.
 */
package app.geometry;

import game.entity.Entity;
import game.entity.EntityBuffer;

public class QuadTree  {
	private final int capacity;
	private QuadTreeNode root;
	
	public QuadTree(int capacity) {
		super();
		this.capacity = capacity;
		rebuild();
	}
	
	public void query(int x, int y, float distance, EntityBuffer callback) {
		this.root.query(x, y, distance, callback);
	}

	public void rebuild() {
		this.root = new QuadTreeNode(this, 0, capacity, 0, 0);
	}
	
	/**
	 * An entity whose linked node still covers it stays put. Otherwise it is taken out of that
	 * node and unlinked. Only an unlinked entity is inserted, and only when add is true.
	 */
	public void updateItem(Entity item, boolean add) {
		if (item.image!=null) {
			if (item.image.contains(item)) return;
			item.image.remove(item);
			item.image = null;
		} else if (add) {
			this.root.insert(item);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		this.root.appendTo(sb);
		return sb.toString();
	}

}
