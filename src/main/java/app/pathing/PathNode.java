/*
 * Search and occupancy state for one grid tile. The search fields parent, cost, estimate, depth,
 * visitMark and heapIndex are written by PathGrid and OpenList and are never reset here, so old
 * values stay until a search overwrites or restamps them. terrain starts as baseTerrain and is
 * recomputed whenever an occupant slot changes. The secondary occupant's character takes priority,
 * then the primary's.
 */
package app.pathing;

import app.model2.Character;
import game.entity.Entity;

public class PathNode implements Comparable<PathNode>
{
	public final short tileX, tileY;
	public final Character baseTerrain;

	public PathNode parent;
	public int visitMark;
	public Character terrain;
	public int heapIndex;
	public float cost;
	public float estimate;
	public byte depth;

	private Entity secondaryOccupant;
	private Entity primaryOccupant;

	public PathNode(int x, int y, Character type)
	{
		this.tileX = (short) x;
		this.tileY = (short) y;
		baseTerrain = type;
		terrain = baseTerrain;

		secondaryOccupant = null;
	}

	private void refreshTerrain()
	{
		if (secondaryOccupant != null)
		{
			terrain = secondaryOccupant.ownerInfo.character;
		}
		else if (primaryOccupant != null)
		{
			terrain = primaryOccupant.ownerInfo.character;
		}
		else
		{
			terrain = baseTerrain;
		}
	}

	public void setSecondaryOccupant(Entity entity)
	{
		secondaryOccupant = entity;
		refreshTerrain();
	}

	public void setPrimaryOccupant(Entity entity)
	{
		primaryOccupant = entity;
		refreshTerrain();
	}

	/**
	 * Returns the new depth so findPath can track the deepest chain; the byte cast wraps past 127.
	 */
	public int setParent(PathNode n)
	{
		depth = (byte) (n.depth + 1);
		parent = n;
		return depth;
	}

	@Override
	public int compareTo(PathNode other)
	{
		// Only a tenth of the path cost counts here, so this ordering leans on the estimate. For
		// example, estimate 4 with cost 10 totals 5 and sorts before estimate 6 with cost 0.
		float celfCost = (cost * 0.1f);
		float celfEstimate = (other.cost * 0.1f);
		float thisCost = estimate + celfCost;
		float otherCost = other.estimate + celfEstimate;

		if (thisCost < otherCost)
			return -1;
		else if (thisCost > otherCost)
			return 1;
		return 0;
	}

	public int compareByTotal(PathNode other)
	{
		float thisCost = estimate + cost;
		float otherCost = other.estimate + other.cost;

		if (thisCost < otherCost)
			return -1;
		else if (thisCost > otherCost)
			return 1;
		return 0;
	}

	public boolean isOccupiedBy(Entity asset)
	{
		return primaryOccupant == asset || secondaryOccupant == asset;
	}

	public Entity getSecondaryOccupant()
	{
		return secondaryOccupant;
	}

	/**
	 * Uses the same priority as refreshTerrain; with no occupant, terrain equals baseTerrain, so
	 * its mood is read.
	 */
	public float getMoveCost()
	{
		return secondaryOccupant != null ? secondaryOccupant.ownerInfo.character.mood
			: (primaryOccupant != null ? primaryOccupant.ownerInfo.character.mood : terrain.mood);
	}

	public Entity getPrimaryOccupant()
	{
		return primaryOccupant;
	}

	public boolean isSecondaryOccupant(Entity entity)
	{
		return secondaryOccupant == entity;
	}

	public boolean isPrimaryOccupant(Entity entity)
	{
		return primaryOccupant == entity;
	}
}
