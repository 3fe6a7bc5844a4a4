/*
 * Tracks the entities held by an owner in a fixed number of slots sized from the owner's dna
 * container, plus a flat items list that also includes equipped items held outside any slot.
 * Adding stacks an item into a requested slot or into the first slot that accepts its dna, and
 * removing takes it out of both the list and its slot. A dirty flag marks when the cached count of
 * occupied slots must be recomputed.
 */
package com.pridanix.api.inventory;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;

import java.util.ArrayList;

public class Inventory<T extends AbstractEntity> {

    public int count;

    private int occupiedSlots;
    private boolean dirty = true;

    public final T owner;

    public final ArrayList<T> items;
    public final int totalSlots;
    public final ArrayList<InventorySlot<T>> slots;

    public Inventory(T owner) {
        this.owner = owner;
        this.items = new ArrayList<>();
        // The owner must already have dna state with a dna, or construction fails with a
        // NullPointerException.
        this.totalSlots = owner.dnaState.dna.container.size;
        this.slots = new ArrayList<>(totalSlots);
        for (int i = 0; i < this.totalSlots; i++) {
            this.slots.add(new InventorySlot<T>(i, this));
        }
    }

    public InventorySlot<T> add(T item, int slot) {
        Dna dna = item.dnaState.dna;

        InventorySlot<T> inventorySlot;
        // A valid requested slot that cannot take this dna falls back to the first slot that can,
        // e.g. when slot 2 holds another dna id.
        if (slot >= 0 && slot < slots.size()) {
            inventorySlot = slots.get(slot);

            if (!inventorySlot.canStack(dna)) {
                inventorySlot = getAvailableSlot(dna);
            }
        } else {
            inventorySlot = getAvailableSlot(dna);
        }

        // Null is returned when no slot accepts the item, and nothing is changed then.
        if (inventorySlot != null && inventorySlot.canStack(dna)) {
            inventorySlot.stack(item);

            // The contains check keeps an item already in the list from being counted twice.
            if (!items.contains(item)) {
                items.add(item);
                count = items.size();
            }
            dirty = true;
        } else {
            inventorySlot = null;
        }

        return inventorySlot;
    }

    public void addEquipped(T item) {
        items.add(item);
        count = items.size();
    }

    public boolean canStack(Dna dna) {
        boolean result = false;

        for (int i = 0; i < totalSlots; i++) {
            if (slots.get(i).canStack(dna)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void clear() {
        count = 0;
        occupiedSlots = 0;
        items.clear();

        for (int i = 0; i < totalSlots; i++) {
            slots.get(i).clear();
        }
    }

    public void equip(T item, int slot) {
        // The item leaves its slot but goes straight back into items, so count stays the same.
        remove(item, slot);
        addEquipped(item);
    }

    public InventorySlot<T> getAvailableSlot(Dna dna) {
        InventorySlot<T> result;

        for (int i = 0; i < totalSlots; i++) {
            InventorySlot<T> s = slots.get(i);

            if (s.canStack(dna)) {
                result = s;
                return result;
            }
        }

        result = null;
        return result;
    }

    public int occupiedSlots() {
        // Recounted by scanning every slot only after a change, and otherwise the cached value is
        // returned.
        if (dirty) {
            occupiedSlots = 0;
            for (int i = 0; i < totalSlots; i++) {
                if (!slots.get(i).isEmpty()) {
                    occupiedSlots++;
                }
            }
        }
        return occupiedSlots;
    }

    public void remove(T item, int slot) {
        items.remove(item);
        count = items.size();

        // A slot outside the valid range makes it search for the first slot holding the item.
        if (slot >= 0 && slot < totalSlots) {
            slots.get(slot).remove(item);
        } else {
            for (int i = 0; i < totalSlots; i++) {
                InventorySlot<T> s = slots.get(i);
                if (s.contains(item)) {
                    s.remove(item);
                    break;
                }
            }
        }

        dirty = true;
    }

    public InventorySlot<T> set(T item, int index) {
        // Stacks without a canStack check, and an index outside the slot list makes ArrayList.get
        // throw.
        InventorySlot<T> slot = slots.get(index);
        slot.stack(item);
        items.add(item);
        count = items.size();
        dirty = true;
        return slot;
    }

    public InventorySlot<T> strip(T item, int slot) {
        return this.add(item, slot);
    }
}
