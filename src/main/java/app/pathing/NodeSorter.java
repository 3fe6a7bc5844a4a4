/*
 * In-place recursive quicksorts over the inclusive index range lo..hi of a PathNode array, each
 * using the middle element as pivot. sortByCost orders ascending by compareTo (estimate plus a
 * tenth of cost), and sortByTotal orders ascending by compareByTotal (estimate plus full cost).
 * OpenList calls them with 0..size-1 only when size is above 1, so lo and hi are always valid
 * indices.
 */
package app.pathing;

public class NodeSorter
{
	public static void sortByCost(PathNode[] back, int lo, int hi)
	{
		int i = lo, j = hi;
		PathNode h = back[(hi - lo) / 2 + lo];
		do
		{
			while (back[i].compareTo(h) < 0) i++;
			while (back[j].compareTo(h) > 0) j--;

			if (i <= j)
			{
				PathNode temp = back[i];
				back[i] = back[j];
				back[j] = temp;
				i++;
				j--;
			}
		} while (i <= j);
		if (lo < j) sortByCost(back, lo, j);
		if (i < hi) sortByCost(back, i, hi);
	}

	public static void sortByTotal(PathNode[] back, int lo, int hi)
	{
		int i = lo, j = hi;
		PathNode h = back[(hi - lo) / 2 + lo];
		do
		{
			while (back[i].compareByTotal(h) < 0) i++;
			while (back[j].compareByTotal(h) > 0) j--;

			if (i <= j)
			{
				PathNode temp = back[i];
				back[i] = back[j];
				back[j] = temp;
				i++;
				j--;
			}
		} while (i <= j);
		if (lo < j) sortByTotal(back, lo, j);
		if (i < hi) sortByTotal(back, i, hi);
	}
}
