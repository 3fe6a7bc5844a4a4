/*
 * Sorts Node arrays in place over the inclusive range left to right, ascending by compareTo or by
 * compareToWithCost, using a middle-element pivot and Hoare-style partitioning before recursing
 * into each side.
 */
package com.pridanix.pathfind;

public class QuickSortNodes
{
	public static void quickSort(Node arr[], int left, int right)
	{
		int i = left, j = right;
		Node tmp;
		// Entries from left to right must be non-null, since both scans call the comparison on
		// them.
		Node pivot = arr[left + (right - left) / 2];
		
		do
		{
			while (arr[i].compareTo(pivot) < 0) i++;
			while (arr[j].compareTo(pivot) > 0) j--;
	  
			if (i <= j)
			{
				tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
				i++;
				j--;
			}
		}
		while (i <= j);
		
		if (left < j) quickSort(arr, left, j);
		if (i < right) quickSort(arr, i, right);
	}

	
	public static void quickSortWithCost(Node arr[], int left, int right)
	{
		int i = left, j = right;
		Node tmp;
		Node pivot = arr[left + (right - left) / 2];
		
		do
		{
			while (arr[i].compareToWithCost(pivot) < 0) i++;
			while (arr[j].compareToWithCost(pivot) > 0) j--;
	  
			if (i <= j)
			{
				tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
				i++;
				j--;
			}
		}
		while (i <= j);
		
		if (left < j) quickSortWithCost(arr, left, j);
		if (i < right) quickSortWithCost(arr, i, right);
	}
}
