package com.pridanix.core.pathfind;

/**
 * Open list of the search. Membership is the node's openIteration stamp, so init with a new
 * iteration empties it without clearing any node.
 */
public class SortedArrayList
{
	// count of nodes in this queue
	public int count;
	
	// first node in the queue (lowest cost)
	private Node first;

	// current iteration
	private int iteration;

	// list of nodes
	public Node[] nodes = new Node[100];

	/* add a node to the list */
	public void add(Node node)
	{
		// resize array if capacity is at the size of the nodes array
		if (count >= nodes.length)
		{
			// Capacity grows in steps of 100.
			Node[] temp = new Node[nodes.length + 100];
			System.arraycopy(nodes, 0, temp, 0, nodes.length);
			
			nodes = temp;
		}

		// add the node
		nodes[count] = node;

		// set the node's iteration to the current iteration
		node.openIteration = iteration;

		// see if the node is the cheapest in the list
		if (first == null)
		{
			// After first was removed, older nodes may be cheaper: first stays unset until the next sort.
			if (count == 0)
				first = node;
		}
		else if (node.compareToWithCost(first) < 0)
		{
			first = node;
		}

		// increase count
		count++;
	}
	
	/* clear all nodes */
	public void clear()
	{
		count = 0;
		first = null;
	}
	
	/* returns true if a node is in the open nodes queue, false otherwise */
	public boolean contains(Node node)
	{
		return node.openIteration == iteration;
	}
	
	/* get the node with the lowest cost from the queue */
	public Node first(boolean weighted)
	{
		// The cached first is trusted only in unweighted mode. Weighted mode re-sorts on every
		// call, and so does unweighted mode after first was removed.
		if (first == null || weighted)
		{
			if (count > 1)
			{
				// compare to the element with the lowest cost
				if (weighted)
					QuickSortNodes.quickSortWithCost(nodes, 0, count - 1);
				else
					QuickSortNodes.quickSort(nodes, 0, count - 1);
			}
			
			// only the first element needs to be compared
			first = nodes[0];
		}
		
		return first;
	}
	
	/* initialize the queue */
	public void init(int iteration)
	{
		this.iteration = iteration;
		
		// clear the queue
		clear();
	}
	
	/* remove an element from the queue */
	public void remove(Node node)
	{
		if (node.openIteration == iteration) 
		{
			// if node to remove is the first in the queue, then reset first
			if (node == first)
				first = null;

			// removing the node so make sure iteration is no longer set to current iteration 
			node.openIteration = iteration - 1;

			// shift nodes up in the array to remove the deleted node
			int k = -1;
			
			// Removal is linear: every node after the removed one shifts down one place.
			for (int i = 0; i < count; i++)
			{
				if (k < 0)
				{
					if (nodes[i] == node)
						k = i;
				}
				else
				{
					nodes[i - 1] = nodes[i];
				}
			}

			// decrease the number of nodes in the queue
			if (k >= 0)
				count--;
		}
	}
}
