/*
 * Sorts an inclusive range of a node array in place with quicksort; SortedArrayList.first calls it
 * on 0 to count-1, choosing compareTo or compareToWithCost ordering.
 */
package com.pridanix.core.pathfind;

/* Quicksort for node arrays */

public class QuickSortNodes 
{
	public static void quickSort(Node[] a, int start, int end)
	{
		int i = start;
		int j = end;

		// Middle element as pivot, e.g. start 2, end 7 picks index 4.
		Node pivot = a[start + (end - start) / 2];

		for (;;)
		{
			while (a[i].compareTo(pivot) < 0) {i++;}
			while (a[j].compareTo(pivot) > 0) {j--;}

			if (i <= j)
			{
				Node tmp = a[i];
				a[i] = a[j];
				a[j] = tmp;
				i++;
				j--;
			}

			if (i > j) break;
		}

		// The scans have crossed, so j < i; the two sides are sorted separately.
		if (start < j) quickSort(a, start, j);
		if (i < end) quickSort(a, i, end);
	}

	public static void quickSortWithCost(Node[] a, int start, int end)
	{
		int i = start;
		int j = end;

		Node pivot = a[start + (end - start) / 2];

		for (;;)
		{
			while (a[i].compareToWithCost(pivot) < 0) {i++;}
			while (a[j].compareToWithCost(pivot) > 0) {j--;}

			if (i <= j)
			{
				Node tmp = a[i];
				a[i] = a[j];
				a[j] = tmp;
				i++;
				j--;
			}

			if (i > j) break;
		}

		if (start < j) quickSortWithCost(a, start, j);
		if (i < end) quickSortWithCost(a, i, end);
	}
}
