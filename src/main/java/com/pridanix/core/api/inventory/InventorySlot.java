/*
 * Holds the entities stacked at one position of an Inventory, all sharing one dna. The dna field
 * doubles as the empty marker: stack sets it, and it is cleared by clear or when the last item is
 * removed.
 */
package com.pridanix.core.api.inventory;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;

import java.util.ArrayList;

public class InventorySlot<T extends AbstractEntity> {

    public final int slot;
    public final ArrayList<T> items;
    public final Inventory<T> inventory;

    public Dna dna;

    public InventorySlot(int slot, Inventory<T> inventory) {
        this.items = new ArrayList<>();
        this.slot = slot;
        this.inventory = inventory;
    }

    /**
     * An empty slot accepts any dna; otherwise the ids must match and the item count must stay
     * below dna.stack, so a stack of 5 that already holds 5 items refuses.
     */
    public boolean canStack(Dna addedDna) {

        boolean canStack = true;

        if (dna != null) {
            if (dna.id == addedDna.id) {
                canStack = items.size() < dna.stack;
            } else {
                canStack = false; // this slot has a different dna no stacking
            }
        }

        return canStack;
    }

    public void clear() {
        dna = null;
        items.clear();
    }

    public boolean contains(AbstractEntity item) {
        return items.contains(item);
    }

    public T first() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Tests dna rather than items, so it stays in step with canStack.
     */
    public boolean isEmpty() {
        return dna == null;
    }

    /**
     * Returns the live list, so changes made by the caller affect the slot.
     */
    public ArrayList<T> pollAll() {
        return items;
    }

    public void remove(AbstractEntity item) {

        if (items.remove(item)) {
            if (items.isEmpty()) {
                dna = null;
            }
        }
    }

    /**
     * Unlike first, it also returns null when dna is unset.
     */
    public T select() {
        return dna != null && !items.isEmpty() ? items.get(0) : null;
    }

    /**
     * Has no capacity check of its own; Inventory.add calls canStack before calling this.
     */
    public void stack(T entity) {
        dna = entity.dnaState.dna;
        items.add(entity);
    }
}
