/*
 * Runs a bounded best-first grid search over a size by size array of Nodes indexed [y][x], built
 * from 32 by 32 terrain chunks. Each search bumps iteration, which leaves the closed marks of
 * earlier searches stale, and keeps its open nodes in a SortedArrayList. The route, or a partial
 * one toward the target, is written into the entity's Path, walking from the reached node back
 * through parents to the start. updateDensity and removeDensity register entities on cells, so a
 * cell's Dna, as read by isValidLocation and getMovementCost, reflects the entities kept there.
 */
package com.pridanix.pathfind;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.world.TerrainChunk;

public class PathFinder
{
	public static interface Listener
	{
		public void onStep(int iteration);
	}
	
    public Node[][] nodes;
	private int iteration;

	private final static float minimumCost = 1 ;
	
    private int chunks;
    public int size;
    public Node currentNode;
    
	private final SortedArrayList open = new SortedArrayList();
	public Listener listener;

	
	protected void addToClosed(Node node)
	{
		// mark that the node is in the closed list
		node.closeIteration = iteration;
	}
	
	
	protected void addToOpen(Node node)
	{
		open.add(node);
	}
	
	
	public boolean findDirectPath(AbstractEntity entity, int sx, int sy, int mx, int my)
	{
		if (sx == mx && sy == my) return false;

		// Only the start is clamped onto the grid; the target must pass isValidLocation.
		if (sx < 0) sx = 0;
		else if (sx >= size) sx = size-1;
		if (sy < 0) sy = 0;
		else if (sy >= size) sy = size-1;
		if (!isValidLocation(entity, mx, my)) return false;

		if (entity.path == null) entity.path = new Path();
		Node node = nodes[sy][sx];
		Node target = nodes[my][mx];
		entity.path.begin();
		entity.path.step(target);
		entity.path.end(node);
		return true;
	}
	
	
    public boolean findPath(AbstractEntity entity, int sx, int sy, int mx, int my, int maxDepth,
    		boolean density, boolean findBest)
    {
    	if (sx == mx && sy == my) return false;

		if (sx < 0) sx = 0;
		else if (sx >= size) sx = size-1;
		if (sy < 0) sy = 0;
		else if (sy >= size) sy = size-1;

		int tx = mx, ty = my;
		// An invalid target also falls through to the neighbour search, and that search never
		// picks the target cell itself.
		if (!findBest && isValidLocation(entity, tx, ty))
		{
			tx = mx;
			ty = my;
		}
		else
		{
			float best = Float.MAX_VALUE;
			for (int i = -1; i < 2; ++i)
			{
				for (int j = -1; j < 2; ++j)
				{
					if (i == 0 && j == 0) continue;
					int x = mx + i, y = my + j;
					if (isValidLocation(entity, x, y))
					{
						float dx = sx - x;
						float dy = sy - y;
						// The cost term dominates: a density 0 cell adds (1 x 1000) squared = 1e6
						// and a density 20 cell adds 1900 squared = 3.61e6. Without density the
						// term is 0, and the cell nearest the start wins.
						float mc = getMovementCost(sx, sy, x, y, density) * 1000;
						float dist = dx*dx + dy*dy + mc * mc;
						if (dist < best)
						{
							best = dist;
							tx = x;
							ty = y;
						}
					}
				}
			}
			
			if (best == Float.MAX_VALUE) return false;
		}

    	Node start = nodes[sy][sx];
    	start.cost = 0;
    	start.depth = 0;

		++iteration;

		open.init(iteration);
		open.add(start);

    	// A non-null parent on the target after the loop is how reaching it is detected.
    	nodes[ty][tx].parent = null;
    	
   		Node maxDepthNode = null;
   		float maxDepthHeuristic = 0;
   		
    	int maxDepthNeeded = 0;
    	// Caps expansions at twice maxDepth: with maxDepth 50, at most 100 nodes are expanded.
    	int checks = maxDepth * 2;
		
		while (maxDepthNeeded < maxDepth && open.count != 0)
    	{
    		Node current = getFirstInOpen(density);
    		currentNode = current;

    		if (current == nodes[ty][tx]) break;
    		
    		if (current != start)
			{
    			// Tracks the fallback node by squared distance from the start minus 1.2 times
    			// squared distance to the target, and the highest score wins; a node 10 cells from
    			// the start and 5 from the target scores 100 - 30 = 70.
    			float dx = sx - current.x;
    			float dy = sy - current.y;
    			float cl = dx*dx + dy*dy;
				float dx2 = tx - current.x;
				float dy2 = ty - current.y;
				cl -= 1.2f*(dx2*dx2 + dy2*dy2); // trial for esc
				if (maxDepthNode == null || cl > maxDepthHeuristic)
				{
					maxDepthHeuristic = cl;
					maxDepthNode = current;
				}
			}

    		// The cap is checked after the fallback tracking, so the node that ends the loop can
    		// still become the fallback.
    		if (--checks < 0 ) break;

    		removeFromOpen(current);
    		addToClosed(current);

    		// per direction
    		for (int x = -1; x < 2; ++x)
    		{
    			for (int y = -1; y < 2; ++y)
    			{
    				if (x == 0 && y == 0) continue;
    				
    				int nx = x + current.x;
    				int ny = y + current.y;
    				
    				if (!isValidLocation(entity, nx, ny)) continue;
    				
    				float nc = current.cost + getMovementCost(current.x, current.y, nx, ny, density);
    				Node neighbour = nodes[ny][nx];

    				// get a better score?
    				
    				if (nc < neighbour.cost)
    				{
    					removeFromOpen(neighbour);
    					if (inClosedList(neighbour)) removeFromClosed(neighbour);
    					// After leaving both lists, the node is re-added below with the new cost
    					// plus 1.
    					nc++;
    				}
    				else if (inOpenList(neighbour))
    				{
    					// The route is not cheaper but the node is already open, so it stays open
    					// with its current cost and parent.
    					removeFromOpen(neighbour);
    					addToOpen(neighbour);
    				}
    				
    				// add neighbour to open list?
    				
    				if (!inOpenList(neighbour) && !inClosedList(neighbour))
    				{
    					// A node in neither list is added whatever its stored cost; the depth that
    					// setParent returns raises maxDepthNeeded, which ends the loop once it
    					// reaches maxDepth.
    					neighbour.cost = nc;
    					neighbour.heuristic = getHeuristicCost(nx,ny,tx,ty, density);
    					maxDepthNeeded = Math.max(maxDepthNeeded, neighbour.setParent(current));

    					addToOpen(neighbour);
    				}

    				if (listener != null) listener.onStep(iteration);
    			}
    		}
    	}

    	// fall back to the best partial node if the target was not reached
    	boolean complete = true;
    	Node n = nodes[ty][tx];
    	if (n.parent != null) maxDepthNode = nodes[ty][tx];
    	else
    	{
    		complete = false;
    	}

    	// This is null only if no node other than the start was taken from the open list, and then
    	// no path is written.
    	if (maxDepthNode == null) return false;

    	// create path
    	if (entity.path == null) entity.path = new Path();
    	entity.path.begin();
    	for (Node node = maxDepthNode; node != start; node = node.parent)
    	{
    		entity.path.step(node);
    	}
		entity.path.end(start);

		// A partial route is still written to the path when this returns false.
		return complete;
    }


	public Dna getDnaAt(int x, int y)
	{
		return x >= 0 && y >= 0 && x < size && y < size ? nodes[y][x].dna : null;
	}
	
	
	protected Node getFirstInOpen(boolean density)
	{
		return open.first(density);
	}

	
	public float getHeuristicCost(int x, int y, int ex, int ey, boolean density)
	{
		float score;
		
		// With density the estimate is Euclidean, otherwise it is squared: dx 3 and dy 4 give 5 or
		// 25.
		if (density)
		{
			float dx = ex - x;
			float dy = ey - y;
			score = (float)Math.sqrt(dx*dx+dy*dy);
		}
		else 
		{
			float dx = ex - x;
			float dy = ey - y;
			score = (dx*dx+dy*dy);
		}
		
		return score;
	}

	
	public float getMovementCost(int sx, int sy, int ex, int ey, boolean density)
	{
		float score;
		
		if (density)
		{
			// Density 40 costs 1 + 1.8 = 2.8, and the floor of 1 only matters for negative
			// density; without density every move is free.
			score = minimumCost + nodes[ey][ex].dna.density * 0.045f;
			if (score < minimumCost) score = minimumCost;
		}
		else score = 0;
		
		return score;
	}
	

	protected boolean inClosedList(Node node)
	{
		// check whether the node is in the closed list
		return node.closeIteration == iteration;
	}
	
	
	protected boolean inOpenList(Node node)
	{
		return open.contains(node);
	}
	
	
	public void init(int size, TerrainChunk[][] data)
	{
		this.size = size;
	    this.chunks = this.size / 32;
		
        // Only chunks x 32 cells per side are filled, so with size 100, cells 96 to 99 stay null;
        // data is indexed [cy][cx] and chunk.data is indexed [y][x].
        this.nodes = new Node[this.size][this.size];
        
        for (int cx = 0; cx < this.chunks; ++cx)
        {
            for (int cy = 0; cy < this.chunks; ++cy)
            {
            	TerrainChunk chunk = data[cy][cx];
                for (int x = 0; x < 32; ++x)
                {
                    for (int y = 0; y < 32; ++y)
                    {
                    	int px = cx * 32 + x;
                    	int py = cy * 32 + y;
                    	Dna dna = DnaMap.get(chunk.data[y][x]);
                    	nodes[py][px] = new Node(px, py, dna);
                    }
                }
            }
        }
	}


	public boolean isValidLocation(Dna mover, int x, int y)
	{
		Dna nodeDna;
		
		// A cell passes if it is in bounds, has density below 100, and either the mover's mobility
		// or the cell's surface is 0 or they share a bit, so mobility 1 on surface 2 fails.
		return x >= 0 && y >= 0 && x < size && y < size &&
			(nodeDna = nodes[y][x].dna).density < 100 &&
			(mover.mobility == 0 || nodeDna.surface == 0 ||	(nodeDna.surface & mover.mobility) > 0);
	}
	
	
	public boolean isValidLocation(AbstractEntity entity, int x, int y)
	{
		return isValidLocation(entity.dnaState.dna, x, y);
	}


	public void removeDensity(AbstractEntity entity)
	{
		// contains is checked because updateDensity records pathfindNode even when a denser entity
		// kept the slot.
		if (entity.pathfindNode != null && entity.pathfindNode.contains(entity))
		{
			if (entity.pathfindNode.isCollider(entity))
			{
				entity.pathfindNode.setCollider(null);
			}
			if (entity.pathfindNode.isGround(entity))
			{
				entity.pathfindNode.setGround(null);
			}
			entity.pathfindNode = null;
		}
	}

	
	protected void removeFromClosed(Node node)
	{
		node.closeIteration = iteration - 1;
	}
	
	
	protected void removeFromOpen(Node node)
	{
		open.remove(node);
	}
	

	public void updateDensity(AbstractEntity entity, int x, int y)
	{
		// Off-grid positions return before removeDensity, so any earlier registration stays in
		// place.
		if (x < 0 || y < 0 || x >= size || y >= size) return;
		removeDensity(entity);
		Dna dna = entity.dnaState.dna;
		// Negative density or being in a container leaves the entity unregistered.
		if (dna.density < 0 || entity.pickState.isInsideContainer()) return;
		
		Node node = nodes[y][x];
		
		// Entities with a surface compete for the ground slot and others for the collider slot;
		// the denser entity keeps the slot, and a tie keeps the current occupant.
		if (dna.surface > 0)
		{
			AbstractEntity ground = node.getGround();
			if (ground == null) ground = entity;
			else {
				if (dna.density > ground.dnaState.dna.density)
				{
					ground = entity;
				}
			}
			
			if (ground != null)
			{
				node.setGround(ground);
				entity.pathfindNode = node;
			}
		}
		else
		{
			AbstractEntity collider = node.getCollider();
			if (collider == null) collider = entity;
			else
			{
				if (dna.density > collider.dnaState.dna.density)
				{
					collider = entity;
				}
			}

			if (collider != null)
			{
				node.setCollider(collider);
				entity.pathfindNode = node;
			}
		}
	}
}
