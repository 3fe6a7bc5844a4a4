/*
 * Pools entities in an array indexed by id and recycles disposed ones. create either reuses a
 * queued entity or appends one at index size, then resets it and activates it; getOrCreate fills
 * an id the caller chooses and does not reset it. dispose detaches an entity from the path finder
 * and the quad tree and queues it, but leaves it in its slot. updatePosition keeps coordinates,
 * density and the quad tree in step, and subclasses do their per-frame work through the protected
 * update helper.
 */
package com.pridanix.core.api.entity;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.math.QuadTree;
import com.pridanix.core.pathfind.PathFinder;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractEntities<T extends AbstractEntity> {

    /**
     * Slot i holds the entity whose id is i, or null, or a disposed entity with created false.
     */
    public T[] items;
    /**
     * One past the highest id put, so it includes null gaps and disposed entities.
     */
    public int size;
    protected PathFinder pathFinder;
    protected QuadTree quadTree;
    protected int worldSize;
    private final Queue<T> availableItems;
    private int availableItemsCount;

    public AbstractEntities(int worldSize, PathFinder pathFinder, QuadTree quadTree) {
        this.worldSize = worldSize;
        this.pathFinder = pathFinder;
        this.quadTree = quadTree;
        items = newArray(0);
        availableItems = new LinkedBlockingQueue<>();
        availableItemsCount = 0;
    }

    public AbstractEntities(int worldSize) {
        this(worldSize, null, null);
    }

    private void expandCapacity(int capacity) {
        // Sized from the id being stored: putting id 0 into an empty array gives length 250, and
        // id 600 gives 850.
        T[] buffer = newArray(capacity + 250);
        System.arraycopy(items, 0, buffer, 0, items.length);
        items = buffer;
    }

    private void init(T item) {
        // Stops a reused entity from passing hasState with stale flags from its previous use.
        item.clearStates();
        item.active = false;
        item.created = true;
        item.init();
    }

    public void activate(T item) {
        // dna, position, life and pick states must all be present
        if (item.hasState(53)) {
            item.active = true;
            item.applyStates();
            item.clearModifiedStates();
            item.activated();
        } else {
            item.loading();
        }
    }

    public boolean contains(int id) {
        return id < items.length && items[id] != null;
    }

    public int count() {
        return size - availableItemsCount;
    }

    public T create(Dna data) {
        return create(data, 0, 0, data.maxHealth, data.maxStamina);
    }

    public T create(Dna data, int x, int y) {
        return create(data, x, y, data.maxHealth, data.maxStamina);
    }

    public T create(Dna data, int x, int y, int health, int stamina) {
        // A reused entity keeps its old id and slot; a new one takes id size, which put then
        // advances.
        T item = availableItems.poll();

        if (item == null) {
            item = newInstance();
            item.id = size;

            put(item);
        } else {
            availableItemsCount--;
        }

        init(item);
        item.reset(data, x, y, 0, health, stamina);
        activate(item);

        return item;
    }

    public void dispose(int id) {
        if (id < items.length) {
            T item = items[id];

            // A repeated dispose of the same id does nothing, so an entity is never queued twice.
            if (item != null && item.created) {
                if (pathFinder != null) {
                    pathFinder.removeDensity(item);
                }

                if (quadTree != null && item.quadTreeNode != null) {
                    item.quadTreeNode.remove(item);
                    item.quadTreeNode = null;
                }

                availableItems.add(item);
                availableItemsCount++;

                item.active = false;
                item.created = false;
                item.deactivated();
            }
        }
    }

    public T get(int id) {
        return id >= items.length ? null : items[id];
    }

    public T getOrCreate(int id) {
        T item = id < items.length ? items[id] : null;

        if (item == null) {
            item = newInstance();
            item.id = id;

            put(item);
        }

        if (!item.created) {
            // If it stayed queued, create could hand the same object out a second time.
            if (availableItems.remove(item)) {
                availableItemsCount--;
            }

            init(item);
        }

        if (!item.active) {
            // init cleared the flags, so this runs loading until the required states arrive.
            activate(item);
        }

        return item;
    }

    public void load(T item) {
        put(item);

        // Calls the entity's own init, not the private one, so the loaded states are kept.
        if (item.created) {
            item.active = false;
            item.init();
            activate(item);
        } else {
            availableItems.add(item);
            availableItemsCount++;
        }
    }

    protected abstract T[] newArray(int size);

    protected abstract T newInstance();

    protected void put(T item) {
        if (item.id >= items.length) {
            expandCapacity(item.id);
        }

        items[item.id] = item;

        // With size 3, putting id 10 makes size 11 and leaves slots 3 to 9 untouched.
        if (item.id >= size) {
            size = item.id + 1;
        }
    }

    public abstract void update(float delta);

    /**
     * Returns true only when a created, active entity was updated; a created but inactive one gets
     * another activation attempt instead.
     */
    protected final boolean update(AbstractEntity item, float delta) {
        if (item != null && item.created) {
            if (item.active) {
                item.applyStates();
                item.clearModifiedStates();
                item.update(delta);

                return true;
            }

            activate((T) item);
        }

        return false;
    }

    public boolean updatePosition(T item, int x, int y) {
        boolean changed;
        boolean position;

        // Coordinates outside 0 to worldSize - 1 are ignored and report no change.
        if (x >= 0 && y >= 0 && x < worldSize && y < worldSize) {
            changed = item.posX != x || item.posY != y;
            item.posX = x;
            item.posY = y;

            PickState pickState = item.pickState;
            // Needs pickState to be set, as reset does; an entity inside a container that is not
            // equipped is passed to the quad tree as false.
            position = !pickState.isInsideContainer();

            // Density and the quad tree are refreshed even when the coordinates did not change.
            if (pathFinder != null) {
                pathFinder.updateDensity(item, x, y);
            }

            if (quadTree != null) {
                quadTree.update(item, position || pickState.isEquipped());
            }
        } else {
            changed = false;
        }

        return changed;
    }
}
