/*
 * Nodes of a fixed-depth quadtree over integer squares. The constructor builds every child down to
 * depth 4 at once. A node starts routing entities to its children only once its own list reaches
 * 50. Each stored entity's image field points at the node holding it, and QuadTree uses that link
 * to re-check and remove the entity.
 */
package app.geometry;

import core.AppLog;

import game.entity.Entity;
import game.entity.EntityBuffer;

import java.util.ArrayList;

public class QuadTreeNode {
    public final QuadTree owner;
	private final int depth, size, half, x, y;
	private final ArrayList<Entity> items;
	private final QuadTreeNode[][] children;
	private boolean subdivided;
	
	protected QuadTreeNode(QuadTree owner, int depth, int size, int x, int y) {
		this.owner = owner;
		this.depth = depth;
		this.size = size;
		// Halving rounds up, so two halves always cover an odd size.
		this.half = (size + 1) / 2;
		this.x = x;
		this.y = y;
		this.items = new ArrayList<>();
		this.children = new QuadTreeNode[2][2];
		this.subdivided = false;
		// Depths 0 through 4 exist, so a depth-4 leaf has null children and never subdivides.
		if (depth<4) {
			this.children[0][0] = new QuadTreeNode(this.owner, this.depth+1, this.half, x, y);
			this.children[0][1] = new QuadTreeNode(this.owner, this.depth+1, this.half, x, y+this.half);
			this.children[1][0] = new QuadTreeNode(this.owner, this.depth+1, this.half, x+this.half, y);
			this.children[1][1] = new QuadTreeNode(this.owner, this.depth+1, this.half, x+this.half, y+this.half);
		}
	}
	
	private void subdivide() {
		// The flag is set first so that each re-inserted item goes to a child instead of back into
		// this list. insert clears the list afterwards.
		this.subdivided = true;
		for(int n=0,count=this.items.size(); n < count; n+=1) {
			Entity item = this.items.get(n);
			if (item != null) {
				this.insert(item);	
			}
		}
	}
	
	protected void insert(Entity item) {
		if (this.subdivided) {
			// Integer division picks the quadrant. With x 0 and half 50, a rounded x of 75 gives
			// column 1, and 49 gives column 0.
			int gridX = (item.getRoundedX()-x)/this.half;
			int gridY = (item.getRoundedY()-y)/this.half;
			if (gridX>1 || gridY>1 || gridX<0 || gridY<0) {
				AppLog.logger.warn("Cannot add "+item+" to quadtree: "+this.x+":"+this.y+" @ "+item.getRoundedX()+":"+item.getRoundedY()+" depth:"+this.depth+" halfSize:"+this.half+" ("+gridX+":"+gridY+")");
				item.image = null;
				return;
			}
			this.children[gridX][gridY].insert(item);
		} else {
			this.items.add(item);
			// The 50th item below depth 4 moves every item, including itself, into the children,
			// which set the image links.
			if (this.items.size() >= 50 && this.depth < 4) {
				this.subdivide();
				this.items.clear();
			} else {
				item.image = this;
			}
		}
	}
	
	/**
	 * Tests the unrounded coordinates against the half-open square [x, x+size) on each axis.
	 */
	public boolean contains(Entity item) {
		return item.getX() >= this.x && item.getX() < this.x + this.size 
			&& item.getY() >= this.y && item.getY() < this.y + this.size; 
	}
	
	protected void query(int x, int y, float distance, EntityBuffer callback) {
		if (this.subdivided) {
			for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) {
				QuadTreeNode child = this.children[i][j];
				if (child == null) continue;
				// Skips any child whose square cannot overlap the box of half-width distance
				// around the point. Leaves pass every item to the callback with no distance check.
				if ((x+distance)<child.x) continue;
				if ((y+distance)<child.y) continue;
				if ((x-distance)>child.x+this.half) continue;
				if ((y-distance)>child.y+this.half) continue;
				child.query(x, y, distance, callback);
			}
		} else {
			for (int n = 0, count = this.items.size(); n<count; n+=1) {
                Entity item =this.items.get(n);
                callback.add(item);
			}
		}
	}
	
	public void remove(Entity item) {
		this.items.remove(item);
		if (this.subdivided) {
			if (this.items.isEmpty()) {
				this.subdivided = false;
			}
		}
	}
	
	public void appendTo(StringBuilder sb) {
		for(int n = 0; n < this.depth; n+=1) {
			sb.append(" ");
		}
		sb.append(this.depth);
		sb.append("> ");
		sb.append(this.x);
		sb.append(":");
		sb.append(this.y);
		sb.append(" size:");
		sb.append(this.size);
		sb.append(" items:");
		sb.append(this.items.size());
		sb.append("\n");
		if (this.subdivided) {
			for(int i = 0; i<2; i+=1) for(int j = 0; j<2; j+=1) {
				// Rows first: gridY is the outer loop and gridX the inner one.
				QuadTreeNode q = this.children[j][i];
				if (q != null) {
					q.appendTo(sb);
				}
			}
		}
	}
	
}
