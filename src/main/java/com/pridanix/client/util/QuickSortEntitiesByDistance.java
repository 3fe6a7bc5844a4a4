/*
 * Sorts an Entity array in place, ascending by Entity.compareTo, using a recursive quicksort over
 * an inclusive index range.
 */
package com.pridanix.client.util;

import com.pridanix.client.entity.Entity;

public class QuickSortEntitiesByDistance
{
    /**
     * low and high are inclusive indices inside the array and need low <= high, because the middle
     * element is read as the pivot.
     */
    public static void quickSort(Entity entities[], int low, int high) {
        int i = low;
        int j = high;
        Entity pivot = entities[low + (high-low)/2];

        while (i <= j) {
            while (entities[i].compareTo(pivot) < 0)
                i++;

            while (entities[j].compareTo(pivot) > 0)
                j--;

            // Swapping elements equal to the pivot and stepping past them keeps both scans moving
            // when there are duplicates.
            if (i <= j) {
                // exchange
                Entity temporary = entities[i];
                entities[i] = entities[j];
                entities[j] = temporary;

                // move forward
                i++;
                j--;
            }
        }

        // recursion
        if (low < j)
            quickSort(entities, low, j);

        if (i < high)
            quickSort(entities, i, high);
    }
}
