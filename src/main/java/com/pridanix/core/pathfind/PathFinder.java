package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;

/**
 * Grid search over nodes indexed [y][x]. Open and closed membership are iteration stamps on each
 * node, so raising iteration empties both lists without touching any node.
 */
public class PathFinder 
{
	public static interface Listener
	{
		public void onStep(int step);
	}
	
	/**
	 * Extra cost charged when a node is reopened because a cheaper route to it was found.
	 */
	private final static float minimumCost = 1;
	
	public Node currentNode;
	
	private int iteration;
	
	public Listener listener;
	public Node[][] nodes;
	public int size;
		
	private final SortedArrayList open = new SortedArrayList();

	protected void addToClosed(Node n)
	{
		n.closeIteration = iteration;
	}

	protected void addToOpen(Node n)
	{
		open.add(n);
	}

	/**
	 * Builds a one-step path from source straight to target with no search. Only the target is
	 * checked for validity; the source is clamped onto the map. Returns false when source equals
	 * target.
	 */
	public boolean findDirectPath(AbstractEntity actor, int sx, int sy, int tx, int ty)
	{
		boolean pathFound = false;
		
		// check for basic errors
		if (sx != tx || sy != ty)
		{
			// check for source outside of map
			if (sx < 0)
				sx = 0;
			else if (sx >= size)
				sx = size - 1;
			if (sy < 0)
				sy = 0;
			else if (sy >= size)
				sy = size - 1;
					
			if (isValidLocation(actor, tx, ty))
			{
				if (actor.path == null)
					actor.path = new Path(actor.posX, actor.posY);
				
				Node source = nodes[sy][sx];
				Node target = nodes[ty][tx];

				actor.path.begin();
				// Target is stepped before source is ended, which matches the target-first order
				// used by findPath.
				actor.path.step(target);
				actor.path.end(source);
				
				pathFound = true;
			}
		}
		
		return pathFound;
	}
	
	/* find a path between a source (sx, sy) and a target (tx, ty) with a maximum search range */
	public boolean findPath(AbstractEntity actor, int sx, int sy, int tx, int ty, int maxSteps, boolean weightedPath, boolean retarget)
	{
		Node nearest = null;
		
		float nearestScore = 0;
		
		boolean pathFound = false;
		
		// check for basic errors
		if (sx != tx || sy != ty)
		{
			// check for source outside of map
			if (sx < 0)
				sx = 0;
			else if (sx >= size)
				sx = size - 1;
			if (sy < 0)
				sy = 0;
			else if (sy >= size)
				sy = size - 1;
					
			// check if target outside of valid range
			if (retarget || !isValidLocation(actor, tx, ty))
			{
				// find a nearby location to pathfind to instead
				float minDistance = Float.MAX_VALUE;
				
				int vx = sx;
				int vy = sy;
				
				// get a nearby tile as the target
				
				for (int nx = -1; nx < 2; nx++)
				{
					for (int ny = -1; ny < 2; ny++)
					{
						// skip the original target tile
						if (nx != 0 || ny != 0)
						{
							int cx = tx + nx;
							int cy = ty + ny;
								
							// check if valid location
							if (isValidLocation(actor, cx, cy))
							{
								float dx = sx - cx;
								float dy = sy - cy;
								
								float cost = getMovementCost(sx, sy, cx, cy, weightedPath) * 1000;
								float distance = dx * dx + dy * dy + cost * cost;
								
								// check if this is the nearest location to the target
								if (distance < minDistance)
								{
									vx = cx;
									vy = cy;
									minDistance = distance;
								}
							}
						}
					}
				}
				
				// unreachable location
				if (minDistance == Float.MAX_VALUE)
					return false;
				
				tx = vx;
				ty = vy;
			}
			
			Node source = nodes[sy][sx];
			
			source.cost = 0;
			source.depth = 0;
			
			// New stamp so nodes left open or closed by earlier searches no longer count as
			// members.
			iteration++;
			
			open.init(iteration);
			open.add(source);
		
			// Cleared so a non-null parent after the loop means the target was reached in this
			// search.
			nodes[ty][tx].parent = null;
			
			int branchDepth = 0;
			// Expansion stops after twice maxSteps nodes, or once a recorded branch depth reaches
			// maxSteps.
			int evaluationsLeft = maxSteps * 2;
			
			while ((branchDepth < maxSteps) && (open.count != 0))
			{
				Node current = getFirstInOpen(weightedPath);
				
				currentNode = current;
				
				if (current == nodes[ty][tx])
					break;
				
				// track the explored node that is farthest from the source and closest to the target
				if (current != source)
				{
					float distanceToStart = (sx - current.x) * (sx - current.x) + (sy - current.y) * (sy - current.y);
					float distanceToTarget = (tx - current.x) * (tx - current.x) + (ty - current.y) * (ty - current.y);
					// Favours nodes far from the start and near the target. For example, 3 from
					// the start and 2 from the target scores 9 - 1.2 * 4 = 4.2.
					float score = distanceToStart - 1.2f * distanceToTarget;
					
					if (nearest == null || score > nearestScore)
					{
						nearest = current;
						nearestScore = score;
					}
				}

				// stop after so many nodes have been evaluated without finding a path
				if (--evaluationsLeft < 0)
					break;					

				removeFromOpen(current);
				addToClosed(current);

				// evaluate nearby nodes to current location
				for (int nx = -1; nx < 2; nx++)
				{
					for (int ny = -1; ny < 2; ny++)
					{
						// skip current tile as it is not a neighbor
						if ((nx == 0) && (ny == 0))
							continue;

						int cx = nx + current.x;
						int cy = ny + current.y;
						
						// skip invalid locations
						if (!isValidLocation(actor, cx, cy))
							continue;

						// In unweighted mode the movement cost is 0, so every neighbour inherits
						// current.cost unchanged.
						float nextStepCost = current.cost + getMovementCost(current.x, current.y, cx, cy, weightedPath);
						Node neighbor = nodes[cy][cx];
						
						// check if new path to neighbor is shorter
						if (nextStepCost < neighbor.cost)
						{
							removeFromOpen(neighbor);
							if (inClosedList(neighbor))
								removeFromClosed(neighbor);
							
							// A reopened node pays minimumCost on top of its cheaper route.
							nextStepCost += minimumCost;
						}
						else if (inOpenList(neighbor)) 
						{
							// neighbor is not on a shorter path; it stays open with its cost and parent
							removeFromOpen(neighbor);
							addToOpen(neighbor);
						}

						// record the new cost and parent of a neighbor that is in neither list
						if (!inOpenList(neighbor) && !inClosedList(neighbor))
						{
							neighbor.cost = nextStepCost;
							neighbor.heuristic = getHeuristicCost(cx, cy, tx, ty, weightedPath);
							// branchDepth keeps the largest value returned by setParent.
							branchDepth = Math.max(branchDepth, neighbor.setParent(current));
							addToOpen(neighbor);
						}
						
						if (listener != null)
							listener.onStep(iteration);
					}
				}
			}

			// pathfind successful
			if (nodes[ty][tx].parent != null)
			{
				nearest = nodes[ty][tx];
				pathFound = true;
			}

			// otherwise the nearest partial path is used, if there is one
			if (nearest == null)
				return false;
			
			if (actor.path == null)
				actor.path = new Path(actor.posX, actor.posY);

			// build a path to follow
			actor.path.begin();
			
			// Follows parents back to the source, so steps are added from the end of the path
			// toward the start.
			while (nearest != source)
			{
				actor.path.step(nearest);

				nearest = nearest.parent;
			}
			
			actor.path.end(source);
		}
		
		return pathFound;
	}

	public Dna getDnaAt(int x, int y)
	{
		// Returns null for any coordinate off the map.
		if (x < 0 || y < 0 || x >= size || y >= size)
			return null;
		
		return nodes[y][x].dna;
	}

	/* get the lowest cost node from the open list */
	protected Node getFirstInOpen(boolean weightedPath)
	{
		return open.first(weightedPath);
	}

	public float getHeuristicCost(int sx, int sy, int tx, int ty, boolean weightedDistance)
	{
		float distance;
		
		// euclidean distance when weighted, squared distance otherwise
		if (weightedDistance) 
		{
			float dx = tx - sx;
			float dy = ty - sy;
			distance = (float)Math.sqrt(dx * dx + dy * dy);
		}
		else
		{
			float dx = tx - sx;
			float dy = ty - sy;
			distance = dx * dx + dy * dy;
		}

		return distance;
	}
	
	public float getMovementCost(int fx, int fy, int tx, int ty, boolean includeSlow)
	{
		float cost = 0;
		
		if (includeSlow) 
		{
			// include the density of the target tile to the cost
			cost = 1 + 0.045f * nodes[ty][tx].dna.density;
			
			if (cost < 1)
				cost = 1;
		}

		return cost;
	}

	protected boolean inClosedList(Node n)
	{
		return n.closeIteration == iteration;
	}

	protected boolean inOpenList(Node n)
	{
		return (open.contains(n));
	}

	public void init(Terrain terrain)
	{
		size = terrain.size;
		
		// allocate nodes
		nodes = new Node[size][size];
		
		for (int x = 0; x < size; x++)
		{
			for (int y = 0; y < size; y++)
			{
				Dna dna = DnaMap.get(terrain.data[y][x]);
				
				nodes[y][x] = new Node(x, y, dna);
			}
		}
	}

	public boolean isValidLocation(Dna dna, int x, int y)
	{
		boolean valid = false;

		if (x >= 0 && y >= 0 && x < size && y < size)
		{
			Node node = nodes[y][x];

			// Density of 100 or more blocks everything. A surface mask blocks an actor only when
			// both masks are nonzero and share no bits.
			valid = node.dna.density < 100;
			
			// if passable to everything or the node is passable by anything or allows the source layer
			if (valid && dna.mobility != 0 && node.dna.surface != 0 && ((node.dna.surface & dna.mobility) <= 0))
				valid = false;
		}

		return valid;
	}
	
	public boolean isValidLocation(AbstractEntity entity, int x, int y)
	{
		return isValidLocation(entity.dnaState.dna, x, y);
	}

	/**
	 * Releases only the ground or collider slot this entity holds, then detaches it from the node.
	 */
	public void removeDensity(AbstractEntity entity)
	{
		if (entity.pathfindNode != null)
		{
			if (entity.pathfindNode.contains(entity))
			{
				if (entity.pathfindNode.isCollider(entity))
					entity.pathfindNode.setCollider(null);
				if (entity.pathfindNode.isGround(entity))
					entity.pathfindNode.setGround(null);
				
				entity.pathfindNode = null;
			}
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

	/**
	 * Off-map coordinates leave the old registration in place. Entities with zero density, or
	 * inside a container, end up registered nowhere.
	 */
	public void updateDensity(AbstractEntity entity, int x, int y)
	{
		if (x >= 0 && y >= 0 && x < size && y < size)
		{
			removeDensity(entity);
			
			// update new pathfind node
			Dna dna = entity.dnaState.dna;
			
			if (dna.density > 0 && !entity.pickState.isInsideContainer())
			{
				Node node = nodes[y][x];

				// Entities with a surface compete for the ground slot and the rest for the
				// collider slot; the denser one keeps the slot.
				if (dna.surface > 0)
				{
					AbstractEntity a = node.getGround();
					
					if (a == null)
						a = entity;
					else if (dna.density > a.dnaState.dna.density)
						a = entity;
					
					if (a != null)
					{
						node.setGround(a);
						
						// Set even when a denser entity keeps the slot; removeDensity checks
						// contains before clearing anything.
						entity.pathfindNode = node;
					}
				}
				else
				{
					AbstractEntity a = node.getCollider();
					
					if (a == null)
						a = entity;
					else if (dna.density > a.dnaState.dna.density)
						a = entity;
					
					if (a != null)
					{
						node.setCollider(a);
						
						entity.pathfindNode = node;
					}
				}
			}
		}
	}
}
