/*
 * Tile grid of PathNodes built from a WorldDefinition, used both to find routes and to track which
 * entities stand on tiles. findPath clamps the source, moves a blocked target to its best passable
 * neighbour, then expands eight-way neighbours through OpenList until it reaches the target or
 * hits a limit. It writes the result into the entity's PathRoute from the reached node back to
 * start. searchStamp and the open list's stamp mark visited and open nodes without resetting the
 * grid. occupy and clearOccupancy change a node's occupants, which changes the terrain that
 * isPassable checks.
 */
package app.pathing;

import app.defs.DefinitionRegistry;
import app.model2.Character;
import app.world.WorldDefinition;
import game.entity.Entity;

public class PathGrid
{
	private int searchStamp;
	private final OpenList openList;
	public int size;
	public PathNode[][] nodes;
	public PathNode lastExpanded;

	public PathGrid(WorldDefinition terrain)
	{
		size = terrain.size;
		openList = new OpenList();
		nodes = new PathNode[size][size];

		for (int y = 0; y < size; y++)
		{
			for (int x = 0; x < size; x++)
			{
				Character tDef = DefinitionRegistry.lookup(
					terrain.tiles[y][x]
				);
				nodes[y][x] = new PathNode(x, y, tDef);
			}
		}
	}

	public boolean isOutOfBounds(int x, int y)
	{
		return x < 0 || y < 0 || x >= size || y >= size;
	}

	public Character getTerrain(int x, int y)
	{
		if (x < 0 || y < 0 || x >= size || y >= size)
			return null;
		return nodes[y][x].terrain;
	}

	/**
	 * Writes a two-step route, target first and then start, without searching or checking
	 * passability.
	 */
	public boolean setPathPair(Entity asset, int sx, int sy, int tx, int ty)
	{
		if (isOutOfBounds(sx, sy))
		{
			return false;
		}
		else if (isOutOfBounds(tx, ty))
		{
			return false;
		}

		PathNode sNode = getNode(sx, sy);
		PathNode pNode = getNode(tx, ty);

		if (asset.model == null)
		{
			asset.model = new PathRoute();
		}
		asset.model.clear();

		asset.model.addNodeStep(pNode);
		asset.model.addNodeStep(sNode);
		return true;
	}

	public boolean findPath(Entity entity, int sourceX, int sourceY, int targetX, int targetY, int maximum, boolean largest)
	{
		// A route to the entity's own tile is never built; the caller gets false and the entity's
		// route is left unchanged.
		if (sourceX == targetX && sourceY == targetY)
			return false;

		if (sourceX < 0)
		{
			sourceX = 0;
		}
		else if (sourceX >= size)
		{
			sourceX = size - 1;
		}

		if (sourceY < 0)
		{
			sourceY = 0;
		}
		else if (sourceY >= size)
		{
			sourceY = size - 1;
		}

		// Only the source is clamped; an out-of-range target fails canOccupy and goes through the
		// neighbour search below.
		int finalTargetX = targetX, finalTargetY = targetY;
		if (!canOccupy(entity, targetX, targetY))
		{

			// Find nearest walkable position
			float best = Float.MAX_VALUE;
			for (int dx = -1; dx < 2; dx++)
			{
				for (int dy = -1; dy < 2; dy++)
				{
					if (dx == 0 && dy == 0)
					{
						continue;
					}
					int checkX = targetX + dx;
					int checkY = targetY + dy;
					if (canOccupy(entity, checkX, checkY))
					{
						float a = sourceX - checkX;
						float b = sourceY - checkY;
						// When largest is false, stepCost is 0 and the choice rests on squared
						// distance to the source alone. Otherwise a step cost of 1 already adds
						// 1000 squared, that is 1,000,000, so cheaper tiles win almost regardless
						// of distance.
						float penalty = stepCost(checkX, checkY, largest) * 1000f;
						float d = (a * a + b * b) + (penalty * penalty);
						if (d < best)
						{
							best = d;
							finalTargetX = checkX;
							finalTargetY = checkY;
						}
					}
				}
			}

			if (best == Float.MAX_VALUE)
			{
				return false;
			}
		}

		PathNode start = nodes[sourceY][sourceX];
		start.cost = 0;
		start.depth = 0;
		PathNode end = nodes[finalTargetY][finalTargetX];

		searchStamp += 1;
		openList.beginSearch(searchStamp);
		openList.add(start);
		// Clearing the target's parent lets end.parent serve afterwards as the sign that this
		// search reached the target.
		end.parent = null;

		int loops = 0;
		int branchIdx = 0;
		boolean targetPathed = false;
		PathNode bestses = null;
		float bestRating = 0;
		// loops tracks the deepest parent chain seen, as returned by setParent, while branchIdx
		// counts pops. For example, with maximum 50 the search stops at depth 50, or on the 101st
		// pop.
		int maxLoops = maximum * 2;
		while (loops < maximum)
		{
			if (openList.size == 0)
			{
				break;
			}
			PathNode node = popOpen(largest);
			lastExpanded = node;
			if (node == end)
			{
				break;
			}
			else if (node != start)
			{
				// Fallback target: far from the start and close to the target
				float score = ((sourceX - node.tileX) * (sourceX - node.tileX) + (sourceY - node.tileY) * (sourceY - node.tileY))
					- (1.2f * ((finalTargetX - node.tileX) * (finalTargetX - node.tileX) + (finalTargetY - node.tileY) * (finalTargetY - node.tileY)));
				// Example with source (0,0) and target (10,0): node (5,0) scores 25 - 1.2*25 = -5,
				// and node (8,0) scores 64 - 1.2*4 = 59.2, so the node nearer the target wins.
				if (bestses == null || score > bestRating)
				{
					bestRating = score;
					bestses = node;
				}
			}

			branchIdx++;

			if (branchIdx > maxLoops)
			{
				break;
			}

			removeOpen(node);
			stampVisited(node);

			for (int branchX = -1; branchX < 2; branchX++)
			{
				for (int branchY = -1; branchY < 2; branchY++)
				{
					if (branchX == 0 && branchY == 0)
					{
						continue;
					}

					int lx = branchX + node.tileX;
					int ly = node.tileY + branchY;
					if (canOccupy(entity, lx, ly))
					{
						float costOfX = node.cost + stepCost(lx, ly, largest);
						PathNode otherNode = nodes[ly][lx];
						// A cheaper route to a known node takes it out of the open list and, if it
						// was visited, reopens it by moving its visit mark off the stamp. Its new
						// cost then gets 1 added before it is pushed again.
						if (costOfX < otherNode.cost)
						{
							removeOpen(otherNode);
							if (isVisited(otherNode))
							{
								markClosed(otherNode);
							}
							costOfX += 1f;
						}
						else if (isOpen(otherNode))
						{
							continue;
						}

						// Nodes still open or already visited keep their first parent; only fresh
						// or just-reopened nodes get a cost, estimate and parent here.
						if (isOpen(otherNode) || isVisited(otherNode))
							continue;

						otherNode.cost = costOfX;
						otherNode.estimate = distance(lx, ly, finalTargetX, finalTargetY, largest);
						// depth is a byte, so chains longer than 127 wrap negative and no longer
						// raise loops through Math.max.
						loops = Math.max(loops, otherNode.setParent(node));
						pushOpen(otherNode);
					}
				}
			}
		}

		if (end.parent != null)
		{
			targetPathed = true;
			bestses = end;
		}
		if (bestses == null)
		{
			return false;
		}

		if (entity.model == null)
		{
			entity.model = new PathRoute();
		}
		entity.model.clear();

		// Steps are added from the reached node back to start, so start goes in last, and
		// PathRoute consumes from the end, so the entity walks from start first. The method
		// returns true only when the real target was reached; a fallback route is still written
		// but the result is false.
		while (bestses != start)
		{
			entity.model.addNodeStep(bestses);
			bestses = bestses.parent;
		}

		entity.model.addNodeStep(start);
		return targetPathed;
	}

	protected boolean isVisited(PathNode node)
	{
		return node.visitMark == searchStamp;
	}

	protected void markClosed(PathNode node)
	{
		node.visitMark = searchStamp - 1;
	}

	protected void stampVisited(PathNode node)
	{
		node.visitMark = searchStamp;
	}

	protected boolean isOpen(PathNode node)
	{
		return openList.contains(node);
	}

	protected void removeOpen(PathNode node)
	{
		openList.remove(node);
	}

	protected void pushOpen(PathNode node)
	{
		openList.add(node);
	}

	public boolean isPassableAt(Entity entity, float x, float y)
	{
		// Float positions are rounded to the nearest tile before the check.
		return isPassable(entity.ownerInfo.character, (int) Math.round(x), (int) Math.round(y));
	}

	public boolean canOccupy(Entity entity, int x, int y)
	{
		return isPassable(entity.ownerInfo.character, x, y);
	}

	/**
	 * With largest, the open list is resorted by cost plus estimate on every pop; otherwise the
	 * cached best, ordered by estimate plus a tenth of cost, is reused when present.
	 */
	protected PathNode popOpen(boolean largest)
	{
		return openList.getBest(largest);
	}

	public boolean isPassable(Character unit, int x, int y)
	{
		if (x < 0 || y < 0 || x >= size || y >= size)
		{
			return false;
		}

		PathNode node = nodes[y][x];

		// node.terrain is the occupant's character while one is present, so occupants can block or
		// open tiles. A mood of 100 or more blocks; otherwise a nonzero unit depth and tile row
		// must share a bit. For example, depth 5 with row 4 passes, and depth 5 with row 2 does
		// not.
		if (node.terrain.mood >= 100)
		{
			return false;
		}
		else if (unit.depth == 0 || node.terrain.row == 0)
		{
			return true;
		}
		return (unit.depth & node.terrain.row) > 0;
	}

	public void occupy(Entity entity, int x, int y)
	{
		if (isOutOfBounds(x, y))
		{
			return;
		}

		clearOccupancy(entity);
		if (entity.link.isRemoved())
		{
			return;
		}

		Character character = entity.ownerInfo.character;
		PathNode node = nodes[y][x];

		if (character.row > 0)
		{
			// The existing occupant keeps the slot unless the newcomer's mood is strictly higher,
			// in which case the old occupant is cleared first.
			Entity prev = node.getPrimaryOccupant();
			if (prev != null)
			{
				if (character.mood > prev.ownerInfo.character.mood)
				{
					clearOccupancy(prev);
					prev = entity;
				}
			}
			else
			{
				prev = entity;
			}
			node.setPrimaryOccupant(prev);
			// effect is set even when the entity lost the slot; clearOccupancy checks isOccupiedBy
			// before touching the node.
			entity.effect = node;
		}
		else if (character.mood > 0)
		{
			Entity prev = node.getSecondaryOccupant();
			if (prev != null)
			{
				if (character.mood > prev.ownerInfo.character.mood)
				{
					clearOccupancy(prev);
					prev = entity;
				}
			}
			else
			{
				prev = entity;
			}
			node.setSecondaryOccupant(prev);
			entity.effect = node;
		}
	}

	public void clearOccupancy(Entity entity)
	{
		if (entity.effect != null && entity.effect.isOccupiedBy(entity))
		{
			if (entity.effect.isSecondaryOccupant(entity))
				entity.effect.setSecondaryOccupant(null);
			if (entity.effect.isPrimaryOccupant(entity))
				entity.effect.setPrimaryOccupant(null);
			entity.effect = null;
		}
	}

	public PathNode getNode(int x, int y)
	{
		if (x < 0 || y < 0 || x >= size || y >= size)
			return null;
		return nodes[y][x];
	}

	public float stepCost(int x, int y, boolean largest)
	{
		if (!largest)
		{
			return 0;
		}
		// Example: a move cost of 10 gives 1 + 2 = 3; costs below zero are floored at 1.
		float cost = Math.max(1f + 0.2f * nodes[y][x].getMoveCost(), 1);
		return cost;
	}

	public float distance(int sx, int sy, int ex, int ey, boolean brisa)
	{
		float dx = ex - sx;
		float dy = ey - sy;

		// From (0,0) to (3,4) this is 5 with brisa and 25 without; findPath passes its largest
		// flag, so non-largest searches compare squared distances.
		if (brisa)
			return (float) Math.sqrt((dx * dx) + (dy * dy));
		return (dx * dx) + (dy * dy);
	}
}
