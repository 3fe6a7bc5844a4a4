/*
 * Represents one grid cell for the path search: its coordinates, the search bookkeeping (cost,
 * heuristic, parent, depth, per-search iteration stamps) and the Dna that decides passability,
 * taken from the cell's collider, else its ground entity, else its terrain.
 */
package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

public class Node implements Comparable<Node>
{
    public int closeIteration;
	public float cost;
	public float heuristic;
	public byte depth;
	public final short x, y;
	public final Dna terrainDna;
	public Dna dna; // most dense entity dna on the node
	public Node parent;
	private AbstractEntity ground;
	private AbstractEntity collider;
	public int openIteration;

	
	public Node(int px, int py, Dna terrainDna)
	{
		x = (short) px;
		y = (short) py;
		
		this.terrainDna = terrainDna;
		dna = terrainDna;
		collider = null;
	}


	private void updateDna()
	{
		if (collider != null) dna = collider.dnaState.dna;
		else if (ground != null) dna = ground.dnaState.dna;
		else dna = terrainDna;
	}


	/**
	 * Ranks mostly by heuristic: heuristic 10 with cost 20 scores 12, and heuristic 11 with cost 5
	 * scores 11.5, so the second sorts first.
	 */
	@Override
	public int compareTo(Node n2) // lowest heuristic cost
	{
		float calcCost = 0.1f;
		float f1 = heuristic + calcCost*cost;
		float f2 = n2.heuristic + calcCost*n2.cost;
		return (f1 < f2) ? -1 : (f1 > f2) ? 1 : 0;
	}


	public int compareToWithCost(Node n2) // lowest TOTAL cost
	{
		float f1 = heuristic + cost;
		float f2 = n2.heuristic + n2.cost;
		return (f1 < f2) ? -1 : (f1 > f2) ? 1 : 0;
	}
	
	
	public boolean contains(AbstractEntity entity)
	{
		return ground == entity || collider == entity;
	}

	
	public AbstractEntity getCollider()
	{
		return collider;
	}


	public AbstractEntity getGround()
	{
		return ground;
	}
	
	
	public boolean isCollider(AbstractEntity entity)
	{
		return collider == entity;
	}
	
	
	public boolean isGround(AbstractEntity entity)
	{
		return ground == entity;
	}

	
	/**
	 * Setting either slot re-derives dna, so clearing a slot with null falls back to the other
	 * slot or to the terrain.
	 */
	public void setCollider(AbstractEntity entity)
	{
		collider = entity;
		updateDna();
	}

	
	public void setGround(AbstractEntity entity)
	{
		ground = entity;
		updateDna();
	}
	
	
	/**
	 * Returns the new depth so the search can track its longest parent chain.
	 */
	public int setParent(Node node)
	{
		depth = (byte) (node.depth + 1);
		parent = node;
		return depth;
	}
}
