/*
 * Keeps a fixed set of slots, sized from the owner's dna container, plus a flat items list of
 * every entity it holds. add and strip place an entity in a slot that can stack it and register it
 * in items; remove takes it out of both. equip removes the member from its slot but puts it back
 * in items, so equipped members stay counted without taking up a slot. count is reset to
 * items.size() whenever items changes, and each slot keeps a reference back to this inventory.
 */
package com.pridanix.core.api.inventory;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;

import java.util.ArrayList;

public class Inventory<T extends AbstractEntity> {

    public final T owner;
    public final int totalSlots;
    public final ArrayList<T> items;
    public final ArrayList<InventorySlot<T>> slots;

    public int count;

    private boolean dirty = true;
    private int occupiedSlots;

    /**
     * Creates one slot per index from 0 to totalSlots-1, so a slot's index matches its list
     * position; owner must already have dnaState and its dna set.
     */
    public Inventory(T owner) {
        this.owner = owner;
        this.items = new ArrayList<>();
        this.totalSlots = owner.dnaState.dna.container.size;
        this.slots = new ArrayList<>(totalSlots);
        for (int i = 0; i < totalSlots; i++) {
            slots.add(new InventorySlot<T>(i, this));
        }
    }

    /**
     * Returns the slot that took the entity, or null when none can. Example: if hint 2 holds a
     * different dna, the first slot from index 0 that passes canStack is used instead.
     */
    public InventorySlot<T> add(T entity, int slotHint) {
        Dna itemDna = entity.dnaState.dna;

        InventorySlot<T> slot = null;

        if (slotHint >= 0 && slotHint < slots.size()) {
            slot = slots.get(slotHint);
            // use hint only if it can stack otherwise disregard
            if (!slot.canStack(itemDna)) {
                slot = getAvailableSlot(itemDna);
            }
        } else {
            slot = getAvailableSlot(itemDna);
        }

        if (slot != null && slot.canStack(itemDna)) {
            slot.stack(entity);

            // Keeps an entity listed only once in items even when it is added again.
            if (!items.contains(entity)) {
                items.add(entity);
                count = items.size();
            }

            dirty = true;
        } else {
            slot = null;
        }

        return slot;
    }

    public void addEquipped(T member) {
        items.add(member);
        count = items.size();
    }

    public boolean canStack(Dna dna) {
        for (int i = 0; i < totalSlots; i++) {
            if (slots.get(i).canStack(dna)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        count = 0;
        occupiedSlots = 0;
        items.clear();
        for (int i = 0; i < totalSlots; i++) {
            slots.get(i).clear();
        }
    }

    /**
     * Frees the slot but keeps the member in items, so it is still counted.
     */
    public void equip(T member, int slotIndex) {
        remove(member, slotIndex);
        addEquipped(member);
    }

    /**
     * The first match wins, so an empty slot at index 0 is chosen before a partly filled matching
     * stack at index 3.
     */
    public InventorySlot<T> getAvailableSlot(Dna dna) {
        for (int i = 0; i < totalSlots; i++) {
            InventorySlot<T> slot = slots.get(i);
            if (slot.canStack(dna)) {
                return slot;
            }
        }

        return null;
    }

    /**
     * Counts slots whose dna is set. dirty starts true and nothing in this class sets it false, so
     * the count is redone on every call.
     */
    public int occupiedSlots() {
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

    /**
     * A sourceSlot outside 0..totalSlots-1, such as -1, searches the slots and removes the item
     * from the first one holding it; an in-range index removes it only from that slot.
     */
    public void remove(T item, int sourceSlot) {
        items.remove(item);
        count = items.size();

        if (sourceSlot < 0 || sourceSlot >= totalSlots) {
            for (int i = 0; i < totalSlots; i++) {
                InventorySlot<T> slot = slots.get(i);
                if (slot.contains(item)) {
                    slot.remove(item);
                    break;
                }
            }
        } else {
            InventorySlot slot = slots.get(sourceSlot);
            slot.remove(item);
        }

        dirty = true;
    }

    /**
     * Stacks into the exact index without calling canStack; slots.get throws
     * IndexOutOfBoundsException for an index outside the list.
     */
    public InventorySlot<T> set(T item, int slotIndex) {
        InventorySlot<T> slot = slots.get(slotIndex);
        slot.stack(item);

        items.add(item);
        count = items.size();

        dirty = true;
        return slot;
    }

    /**
     * Follows add's placement rules, with the hint as the preferred destination.
     */
    public InventorySlot<T> strip(T item, int destSlotHint) {
        return add(item, destSlotHint);
    }
}
