/*
 * Open set for PathGrid's search, held as an unsorted array plus a cached best node. A node counts
 * as a member when its heapIndex equals the current stamp, so beginSearch with a new stamp empties
 * the set without touching old nodes. getBest either returns the cache or sorts the whole array
 * and takes element 0.
 */
package app.pathing;

public class OpenList
{
	public PathNode[] nodes = new PathNode[100];
	public int size;
	private PathNode best;
	private int stamp;

	public void beginSearch(int stamp)
	{
		this.stamp = stamp;
		clear();
	}

	public boolean contains(PathNode node)
	{
		return node.heapIndex == stamp;
	}

	public void add(PathNode node)
	{
		if (size >= nodes.length)
		{
			PathNode[] newData = new PathNode[nodes.length + 100];
			System.arraycopy(nodes, 0, newData, 0, nodes.length);
			nodes = newData;
		}
		nodes[size] = node;
		node.heapIndex = stamp;

		// When best is null but other entries exist, the cache stays empty so the next getBest
		// sorts; a new node becomes best on its own only when the list was empty.
		if (best == null)
		{
			if (size == 0)
				best = node;
		}
		else if (node.compareByTotal(best) < 0)
		{
			best = node;
		}
		size += 1;
	}

	public void remove(PathNode node)
	{
		if (node.heapIndex != stamp)
			return;
		else if (node == best)
			best = null;

		// Setting the mark one below the stamp makes contains false for this node, while the shift
		// below removes its slot.
		node.heapIndex = stamp - 1;

		int r = -1;
		int o = size;
		for (int i = 0; i < o; i++)
		{
			if (r < 0)
			{
				if (nodes[i] == node)
					r = i;
			}
			else
			{
				nodes[i - 1] = nodes[i];
			}
		}
		if (r >= 0)
		{
			size = o - 1;
		}
	}

	/**
	 * Callers must check size first, because with an empty list nodes[0] still holds a stale entry
	 * from earlier use.
	 */
	public PathNode getBest(boolean bestRoute)
	{
		if (best == null || bestRoute)
		{
			if (size > 1)
			{
				if (bestRoute)
					NodeSorter.sortByTotal(nodes, 0, size - 1);
				else
					NodeSorter.sortByCost(nodes, 0, size - 1);
			}
			best = nodes[0];
		}
		return best;
	}

	public void clear()
	{
		size = 0;
		best = null;
	}
}
