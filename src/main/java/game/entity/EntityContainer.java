/*
 * Holds entities in numbered slots, each a set, keyed by the byte in the entity's link.slot. The
 * owner character set by setOwner gives the number of slots, from its appearance kind. When its
 * appearance is enabled, it also gives the stack limit, taken from a slot occupant's speed. The
 * slot scans call getCapacity, which reads ownerDna without a null check, so setOwner must run
 * before them and again after reset. lastModified records the time of each place, remove, clear
 * and expiry removal.
 */
package game.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.AppLog;
import app.model2.Character;

public class EntityContainer<T extends Entity> {
    private Character ownerDna;
    private final Map<Byte, Set<T>> slots = new HashMap();
    public long lastModified;

    /**
     * A slot never placed into yields a new empty set that is not stored, so changes to it do not
     * reach the container.
     */
    public Set<T> getSlotSet(byte slot) {
        Set<T> slotSet = (Set) this.slots.get(slot);
        if (slotSet == null) {
            slotSet = new HashSet();
        }
        return slotSet;
    }

    public List<T> getAll() {
        List<T> all = new ArrayList();
        for (Set<T> set : this.slots.values()) {
            all.addAll(set);
        }
        return all;
    }

    /**
     * An empty slot accepts anything. Otherwise the occupant must have DNA of the same species as
     * character and room for amount: when flagged with speed 10 and 7 stored, amount 4 fails
     * because only 3 fit.
     */
    public boolean canUse(byte slot, int amount, Character character) {
        T item = getFirst(slot);
        if (item == null) {
            return true;
        }
        if (item.ownerInfo.dna == null) {
            return false;
        }
        if (item.ownerInfo.dna.species != character.species) {
            return false;
        }
        if (freeSpace(slot) < amount) {
            return false;
        }
        return true;
    }

    public int countIn(byte slot) {
        Set<T> selected = (Set) this.slots.get(slot);
        if (selected == null) {
            return 0;
        }
        return selected.size();
    }

    /**
     * An empty slot reports room for one. An occupied slot has room only when flagged, equal to
     * the occupant's speed minus its count; otherwise it has none.
     */
    public int freeSpace(byte slot) {
        T occupant = getFirst(slot);
        if (occupant == null) {
            return 1;
        }
        if (isFlagged()) {
            return occupant.ownerInfo.dna.speed - countIn(slot);
        }
        return 0;
    }

    public void removeExpired(T e) {
        Set<Entity> remove = new HashSet();
        for (Set<T> locations : this.slots.values()) {
            for (T item : locations) {
                // An item is expired when it has no DNA, is inactive, or is held by a creature
                // other than e, compared by id.
                if (item.ownerInfo.dna == null || !item.active || item.link.holderId != e.species) {
                    remove.add(item);
                }
            }
        }
        // Removal runs after the scan so no set changes while it is iterated, and the timestamp
        // moves only when something was removed.
        if (remove.size() > 0) {
            AppLog.logger.info("[EntityContainer] removing expired items: " + remove.size());
            for (Set<T> locations2 : this.slots.values()) {
                for (Entity item2 : remove) {
                    locations2.remove(item2);
                }
            }
            this.lastModified = System.currentTimeMillis();
        }
    }

    public void clear() {
        this.slots.clear();
        this.lastModified = System.currentTimeMillis();
    }

    public boolean containsAny(short[] ids) {
        for (Set<T> locations : this.slots.values()) {
            for (short id : ids) {
                for (T item : locations) {
                    if (item.ownerInfo.dna.species == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Character getFirstOwner(byte slot) {
        Set<T> locations = (Set) this.slots.get(slot);
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        return locations.iterator().next().ownerInfo.dna;
    }

    public T findAny(short[] ids) {
        for (T entity : getAll()) {
            for (short id : ids) {
                if (entity.ownerInfo.dna.species == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    public byte firstFreeSlot() {
        for (byte i = (byte) 0; i < getCapacity(); i = (byte) (i + 1)) {
            if (countIn(i) == 0) {
                return i;
            }
        }
        // -128 means no slot below capacity is empty.
        return (byte) -128;
    }

    public T getFirst(byte slot) {
        Set<T> o = (Set) this.slots.get(slot);
        if (o == null || o.isEmpty()) {
            return null;
        }
        return o.iterator().next();
    }

    public byte findSlot(Character dna) {
        return findSlotAtLeast(dna, 1);
    }

    /**
     * Among slots with at least minFreeSlots of room, the first whose occupant shares dna's
     * species wins; failing that, the first empty one seen. An empty slot reports room 1, so with
     * minFreeSlots 2 empty slots are skipped here and firstFreeSlot, which ignores the minimum,
     * decides. Example: slot 0 holds another species, slot 1 is empty and slot 2 holds the same
     * species with room, so 2 is returned.
     */
    public byte findSlotAtLeast(Character dna, int minFreeSlots) {
        byte i;
        byte firstFreeSlot = (byte) -128;
        for (i = (byte) 0; i < getCapacity(); i = (byte) (i + 1)) {
            if (freeSpace(i) >= minFreeSlots) {
                Entity o = getFirst(i);
                if (firstFreeSlot < 0 && o == null) {
                    firstFreeSlot = i;
                }
                if (o != null && o.ownerInfo.dna.species == dna.species) {
                    return i;
                }
            }
        }
        if (firstFreeSlot == (byte) -128) {
            return firstFreeSlot();
        }
        return firstFreeSlot;
    }

    public int getCapacity() {
        if (this.ownerDna.appearance == null) {
            return 0;
        }
        return (int) this.ownerDna.appearance.kind;
    }

    public short countOccupied() {
        short occupied = (short) 0;
        for (byte i = (byte) 0; i < getCapacity(); i = (byte) (i + 1)) {
            if (countIn(i) > 0) {
                occupied = (short) (occupied + 1);
            }
        }
        return occupied;
    }

    public boolean hasFreeSlot() {
        for (byte i = (byte) 0; i < getCapacity(); i = (byte) (i + 1)) {
            if (countIn(i) == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOwner() {
        return this.ownerDna.appearance != null;
    }

    public boolean isSlotFull(byte slot) {
        return freeSpace(slot) <= 0;
    }

    public boolean isFlagged() {
        if (this.ownerDna == null || this.ownerDna.appearance == null || !this.ownerDna.appearance.enabled) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EntityContainer{ownerDna=" + this.ownerDna + ", slots=" + this.slots + ", lastModified=" + this.lastModified + '}';
    }

    /**
     * Collects entities whose owner DNA species equals species, stopping once the list reaches
     * count.
     */
    public List<T> findByDna(int species, int count) {
        List<T> matches = new ArrayList();
        for (T entity : getAll()) {
            if (entity.ownerInfo.dna.species == species) {
                matches.add(entity);
            }
            if (matches.size() >= count) {
                return matches;
            }
        }
        return matches;
    }

    /**
     * Any earlier slot of e is cleared first, so an entity sits in one slot only, and placing it
     * again in the same slot leaves a single copy.
     */
    public void place(T e) {
        Byte slot = e.link.slot;
        Set<T> locations = (Set) this.slots.get(slot);
        if (locations == null) {
            locations = new HashSet();
            this.slots.put(slot, locations);
        }
        for (Set<T> location : this.slots.values()) {
            location.remove(e);
        }
        locations.add(e);
        this.lastModified = System.currentTimeMillis();
    }

    public void remove(T e) {
        for (Set<T> location : this.slots.values()) {
            location.remove(e);
        }
        this.lastModified = System.currentTimeMillis();
    }

    /**
     * Unlike clear, this also drops the owner and leaves lastModified unchanged.
     */
    public void reset() {
        this.slots.clear();
        this.ownerDna = null;
    }

    public void setOwner(Character dna) {
        this.ownerDna = dna;
    }

    /**
     * Slots are hash sets, so which items are returned does not follow insertion order.
     */
    public List<T> peekSlot(byte slot, int amount) {
        List<T> campfires = new ArrayList();
        for (T item : getSlotSet(slot)) {
            if (campfires.size() >= amount) {
                return campfires;
            }
            campfires.add(item);
        }
        return campfires;
    }
}
