/*
 * Keeps a square spatial index from 0,0 to size on each side: a root QuadTreeNode that takes
 * queries, is rebuilt empty by reset, and gets entities through update.
 */
package com.pridanix.math;

import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.entity.AbstractEntityArray;

public class QuadTree
{
	private final int size;
	private QuadTreeNode root;
	
	
	public QuadTree(int size)
	{
		this.size = size;
		reset();
	}
	
	
	public void query(int x, int y, float r, AbstractEntityArray results)
	{
		root.query(x, y, r, results);
	}
	
	
	public void reset()
	{
		root = new QuadTreeNode(this, 0, size, 0, 0);
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		root.toString(builder);
		return builder.toString();
	}
	
	
	/**
	 * Leaving the node's bounds only removes the entity; a later call with dna true re-adds it
	 * from the root, because quadTreeNode is then null.
	 */
	public void update(AbstractEntity entity, boolean dna)
	{
		if (entity.quadTreeNode != null)
		{
			if (!entity.quadTreeNode.isInside(entity))
			{
				entity.quadTreeNode.remove(entity);
				entity.quadTreeNode = null;
			}
		}
		else if (dna)
		{
			root.add(entity);
		}
	}
}
