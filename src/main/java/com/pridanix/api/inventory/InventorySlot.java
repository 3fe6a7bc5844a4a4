/*
 * Holds a stack of entities that share one dna in a single inventory slot. The slot's dna is set
 * by each stacked item and cleared when the last item is removed.
 */
package com.pridanix.api.inventory;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

import java.util.ArrayList;

public class InventorySlot<T extends AbstractEntity> {

    public Dna dna;

    public final ArrayList<T> items = new ArrayList<>();
    public final int slot;
    public final Inventory<T> inventory;

    public InventorySlot(int slot, Inventory<T> inventory) {
        this.slot = slot;
        this.inventory = inventory;
    }

    public boolean canStack(Dna dna) {
        // An empty slot accepts any dna, and a filled one accepts only the same dna id while
        // holding fewer items than its stack size, e.g. stack 5 with 5 items refuses.
        boolean result = true;

        if (this.dna != null) {
            if (this.dna.id == dna.id) {
                if (items.size() >= this.dna.stack) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public void clear() {
        dna = null;
        items.clear();
    }

    public boolean contains(AbstractEntity item) {
        return items.contains(item);
    }

    public boolean isEmpty() {
        return dna == null;
    }

    public ArrayList<T> pollAll() {
        // Returns the live list, so changes made by the caller alter the slot.
        return items;
    }

    public void remove(AbstractEntity item) {
        if (items.remove(item)) {
            if (items.isEmpty()) {
                dna = null;
            }
        }
    }

    public T select() {
        // Yields the first stacked item, or null when the slot is empty.
        return dna == null || items.isEmpty() ? null : items.get(0);
    }

    public void stack(T item) {
        dna = item.dnaState.dna;
        items.add(item);
    }
}
