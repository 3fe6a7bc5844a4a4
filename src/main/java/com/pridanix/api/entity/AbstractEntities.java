/*
 * Keeps a pool of entities of one subtype in an array indexed by entity id, and creates, reuses,
 * loads, disposes and steps them each frame. Disposed entities go onto a free list that create and
 * getOrCreate draw from again, so ids stay stable and slots are reused. An entity becomes active
 * only once its state mask holds the four core state bits, and until then each update call retries
 * activation. When a path finder or quad tree was supplied, disposal and position changes keep
 * their density and spatial records in step.
 */
package com.pridanix.api.entity;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.PickState;
import com.pridanix.math.QuadTree;
import com.pridanix.pathfind.PathFinder;

public abstract class AbstractEntities<T extends AbstractEntity> {

    /**
     * One past the highest id ever stored; it never shrinks, so disposed slots still count toward
     * it.
     */
    public int size;

    protected int worldSize;

    protected PathFinder pathFinder;
    protected QuadTree quadTree;

    public T[] items;
    /**
     * Free list of disposed entities, used as a stack by create and capped at 1000 entries.
     */
    private final T[] availableItems;

    private int availableItemsCount;

    public AbstractEntities(int worldSize) {
        this(worldSize, null, null);
    }

    public AbstractEntities(int worldSize, PathFinder pathFinder, QuadTree quadTree) {
        this.worldSize = worldSize;
        this.pathFinder = pathFinder;
        this.quadTree = quadTree;
        // Starts empty and the first put grows it, e.g. storing id 0 gives a capacity of 250.
        items = newArray(0);
        availableItems = newArray(1000);
        availableItemsCount = 0;
    }

    private void expandCapacity(int to) {
        // Grows to the requested id plus 250 spare slots so consecutive creates don't reallocate
        // each time, and existing entries keep their index.
        T[] newArray = newArray(to + 250);
        System.arraycopy(items, 0, newArray, 0, items.length);
        items = newArray;
    }

    private void init(final T entity) {
        entity.clearStates();
        entity.active = false;
        entity.created = true;
        entity.init();
    }

    private void put(final T entity) {
        if (entity.id >= items.length) {
            expandCapacity(entity.id);
        }
        items[entity.id] = entity;
        if (entity.id >= size) {
            size = entity.id + 1;
        }
    }

    public void activate(final T entity) {
        // requires dna, position, life and pick states
        if (entity.hasState(53)) {
            entity.active = true;
            entity.applyStates();
            entity.clearModifiedStates();
            entity.activated();
        } else {
            entity.loading();
        }
    }

    public boolean contains(int id) {
        return id < items.length && items[id] != null;
    }

    public int count() {
        // Disposed entities still occupy ids below size, so the pooled ones are subtracted.
        return size - availableItemsCount;
    }

    public T create(Dna dna) {
        return create(dna, 0, 0, dna.maxHealth, dna.maxStamina);
    }

    public T create(Dna dna, int posX, int posY) {
        return create(dna, posX, posY, dna.maxHealth, dna.maxStamina);
    }

    public T create(Dna dna, int posX, int posY, int health, int stamina) {
        final T entity;
        // A pooled entity keeps its old id and slot in items, and only a fresh instance gets the
        // next id, which is size.
        if (availableItemsCount > 0) {
            availableItemsCount--;
            entity = availableItems[availableItemsCount];
        } else {
            entity = newInstance();
            entity.id = size;
            put(entity);
        }
        // init clears the state mask before reset sets the core bits again, so activate below
        // normally succeeds.
        init(entity);
        entity.reset(dna, posX, posY, 0, health, stamina);
        activate(entity);
        return entity;
    }

    public void dispose(final int id) {
        if (id < items.length) {
            final T entity = items[id];

            if (entity != null && entity.created) {
                if (pathFinder != null) {
                    pathFinder.removeDensity(entity);
                }

                if (quadTree != null && entity.quadTreeNode != null) {
                    entity.quadTreeNode.remove(entity);
                    entity.quadTreeNode = null;
                }

                // Once 1000 entities are pooled, further disposed ones stay in items but create
                // does not offer them for reuse.
                if (availableItemsCount < availableItems.length) {
                    availableItems[availableItemsCount] = entity;
                    availableItemsCount++;
                }

                // Clearing created makes update skip this entity and lets getOrCreate reinitialise
                // it.
                entity.active = false;
                entity.created = false;
                entity.deactivated();
            }
        }
    }

    public T get(final int id) {
        return id >= items.length ? null : items[id];
    }

    public T getOrCreate(final int id) {
        T item = id < items.length ? items[id] : null;
        if (item == null) {
            item = newInstance();
            item.id = id;
            put(item);
        }
        // A disposed entity requested by id must leave the free list, or create could hand it out
        // a second time, so it is swapped with the last pooled entry.
        if (!item.created) {
            for (int i = 0; i < availableItemsCount; i++) {
                if (availableItems[i] == item) {
                    availableItemsCount--;
                    availableItems[i] = availableItems[availableItemsCount];
                    availableItems[availableItemsCount] = null;
                    break;
                }
            }
            init(item);
        }
        activate(item);
        return item;
    }

    public void load(final T entity) {
        put(entity);

        // Loaded entities that were live are left inactive so the next update call activates them,
        // and ones that are not created join the free list.
        if (entity.created) {
            entity.active = false;
            entity.init();
        } else {
            if (availableItemsCount < availableItems.length) {
                availableItems[availableItemsCount] = entity;
                availableItemsCount++;
            }
        }
    }

    protected abstract T[] newArray(int capacity);

    protected abstract T newInstance();

    public abstract void update(float delta);

    protected final boolean update(final AbstractEntity entity, float delta) {
        if (entity != null) {
            if (entity.created) {
                if (entity.active) {
                    entity.applyStates();
                    entity.clearModifiedStates();
                    entity.update(delta);
                    return true;
                } else {
                    // Created but inactive entities get another activation attempt and are not
                    // reported as updated this frame.
                    activate((T) entity);
                }
            }
        }
        return false;
    }

    public boolean updatePosition(final T entity, int x, int y) {
        boolean updated = false;

        // Coordinates outside 0 to worldSize minus one leave the entity untouched and return
        // false.
        if (x >= 0 && y >= 0 && x < worldSize && y < worldSize) {
            updated = entity.posX != x || entity.posY != y;

            entity.posX = x;
            entity.posY = y;

            final PickState pickState = entity.pickState;
            final boolean insideContainer = pickState.isInsideContainer();

            if (pathFinder != null) {
                pathFinder.updateDensity(entity, x, y);
            }

            if (quadTree != null) {
                // The flag is true unless the entity sits in a container without being equipped,
                // e.g. an entity outside any container, or an equipped one, passes true.
                quadTree.update(entity, !insideContainer || pickState.isEquipped());
            }
        }

        return updated;
    }
}
