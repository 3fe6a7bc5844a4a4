/*
 * Stores entities in a fixed quad tree whose four children per node are all built up front down to
 * MAX_DEPTH, so one tree holds 341 nodes. A node keeps its own item list until the list reaches
 * MAX_ITEMS. It then marks itself subdivided and hands every item to the child quadrant holding
 * its position, and entity.quadTreeNode records the node that finally keeps it. Queries descend
 * only into children that overlap the search square, and they collect every item of the
 * non-subdivided nodes they reach.
 */
package com.pridanix.math;

import fabrica.ge.Ge;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.entity.AbstractEntityArray;

import java.util.ArrayList;

public class QuadTreeNode
{
	static final int MAX_ITEMS = 50;
	static final int MAX_DEPTH = 4;
	
	private int size, halfSize, originX, originY, depth;
	public final QuadTree tree;
	
	private final ArrayList<AbstractEntity> items;
	/**
	 * Indexed [x half][y half]: as the constructor's origins show, a first index of 1 is the half
	 * with the larger x.
	 */
	private QuadTreeNode nodes[][];
	private boolean subdivided;
	
	
	protected QuadTreeNode(QuadTree tree, int depth, int size, int originX, int originY)
	{
		this.tree = tree;
		this.depth = depth;
		this.size = size;
		// Halving rounds up, so two halves always cover an odd size; a root of size 1024 gives leaves
		// of size 64 at depth 4.
		halfSize = (size+1)/2;
		this.originX = originX;
		this.originY = originY;
		
		items = new ArrayList<AbstractEntity>();
		nodes = new QuadTreeNode[2][2];
		subdivided = false;

		if (depth < MAX_DEPTH)
		{
			++depth;
			nodes[0][0] = new QuadTreeNode(tree, depth, halfSize, originX, originY);
			nodes[0][1] = new QuadTreeNode(tree, depth, halfSize, originX, originY + halfSize);
			nodes[1][0] = new QuadTreeNode(tree, depth, halfSize, originX + halfSize, originY);
			nodes[1][1] = new QuadTreeNode(tree, depth, halfSize, originX + halfSize, originY + halfSize);
		}
	}

	
	private void subdivide()
	{
		subdivided = true;
		int n = items.size();
		for (int i = 0; i < n; ++i)
		{
			add(items.get(i));
		}
	}

	
	protected void add(AbstractEntity entity)
	{
		if (subdivided)
		{
			// Integer division picks the quadrant: with origin 0,0 and halfSize 512, a position of
			// 700,100 gives aX 1 and aY 0.
			int aX = ((int)(entity.posX) - originX) / halfSize;
			int aY = ((int)(entity.posY) - originY) / halfSize;
			if (aX > 1 || aY > 1 || aX < 0 || aY < 0)
			{
				Ge.log.e("Cannot add " + entity + " to quadtree: " + originX + ":" + originY + " @ " + entity.posX + ":" + entity.posY + " depth:" + depth + " halfSize:" + halfSize + " (" + aX + ":" + aY + ")");
				entity.quadTreeNode = null;
			}
			else
			{
				nodes[aX][aY].add(entity);
			}
		}
		else
		{
			items.add(entity);
			// The entity just added is part of the redistribution, so the child it lands in sets
			// its quadTreeNode; items is cleared only after subdivide has read it.
			if (items.size() >= MAX_ITEMS && depth < MAX_DEPTH)
			{
				subdivide();
				items.clear();
			}
			else entity.quadTreeNode = this;
		}
	}
	
	
	public boolean isInside(AbstractEntity entity)
	{
		return entity.posX >= originX && entity.posX < originX + size &&
			entity.posY >= originY && entity.posY < originY + size;
	}


	/**
	 * Children are pruned against the square of half-width r, with halfSize as each child's
	 * extent; leaf items are added without any distance check, so results hold candidates only.
	 */
	protected void query(int x, int y, float r, AbstractEntityArray results)
	{
		if (subdivided)
		{
			for (int i = 0; i < 2; ++i)
			{
				for (int j = 0; j < 2; ++j)
				{
					QuadTreeNode node = nodes[i][j];
					if (node != null)
					{
						if (x + r < node.originX || y + r < node.originY) continue;
						if (x - r > node.originX + halfSize || y - r > node.originY + halfSize) continue;
						node.query(x, y, r, results);
					}
				}
			}
		}
		else
		{
			int m = items.size();
			for (int j = 0; j < m; ++j)
			{
				results.add(items.get(j));
			}
		}
	}


	public void remove(AbstractEntity entity)
	{
		items.remove(entity);
		if (subdivided && items.isEmpty()) subdivided = false;
	}


	public void toString(StringBuilder builder)
	{
		for (int i = 0; i < depth; ++i) builder.append(" ");
		builder.append(depth + "> " + originX + ":" + originY + " size:" + size + " items:" + items.size());
		builder.append("\n");

		if (subdivided)
		{
			for (int i = 0; i < 2; ++i)
			{
				for (int j = 0; j < 2; ++j)
				{
					QuadTreeNode node = nodes[j][i];
					if (node != null) node.toString(builder);
				}
			}
		}
	}
}
