package game.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model2.Character;

import app.persist.ObjectPool;

import game.entity.EntityRegistry.Filter;

/** Central pool and storage coordinator for active GameEntity instances. */
public class EntityPool {

    // --- Fields ---
    public final ObjectPool<GameEntity> pool = new ObjectPool<GameEntity>() {
        @Override
        protected GameEntity createItem() {
            return new GameEntity();
        }

        @Override
        protected GameEntity[] newArray(int length) {
            return new GameEntity[length];
        }
    };
    /**
     * Maps id to pool slot, or -1 for none. Ids must stay below 50000. getById checks this, but
     * getOrCreate and removeById index the array directly.
     */
    private final int[] indexById = new int[50000];

    public EntityPool() {
        clear();
    }

    public void clear() {
        Arrays.fill(indexById, -1);
        pool.reset();
    }

    /** Return an active entity to the pool. */
    public void release(GameEntity item, int index) {
        // indexById for the released id is cleared before the entity now at that slot is
        // re-indexed. When the released slot was the last one, no re-index happens.
        pool.release(index);
        indexById[item.id] = -1;
        item.active = false;

        // Call both callbacks - onRelease for cleanup, clearState for reset
        item.onRelease();
        // The order matters: onRelease detaches from the parent before clearState wipes the
        // remaining state.
        item.clearState();

        // Re-index the entity now stored at the released slot
        if (index < pool.count) {
            GameEntity swapped = pool.items[index];
            indexById[swapped.id] = index;
        }
    }

    /** Activate a pooled entity (call onSpawn). */
    public int activate(GameEntity item) {
        // Returns 1 if already active, 2 if activated now, and 0 if inactive with no definition to
        // activate.
        int prevState = (item.active) ? 1 : 0;
        if (prevState == 0 && item.dnaState.dna != null) {
            item.active = true;
            item.onSpawn();
            return 2;
        }
        return prevState;
    }

    /** Find active entities matching the predicate. */
    public List<GameEntity> findAll(Filter<GameEntity> predicate) {
        List<GameEntity> matches = new ArrayList();
        for (int i = 0; i < this.pool.count; i++) {
            GameEntity entity = pool.items[i];
            if (entity != null && predicate.matches(entity)) matches.add(entity);
        }
        return matches;
    }

    public GameEntity getById(int id) {
        if ((id < 0) || id >= indexById.length) {
            return null;
        }
        int idx = indexById[id];
        // The count check also rejects a stale index past the active items.
        if (idx < 0 || idx >= pool.count) {
            return null;
        }
        return pool.items[idx];
    }

    /** Get an existing entity by ID or create a new one with pooling. */
    public GameEntity getOrCreate(int id) {
        if (id < 0) {
            throw new IllegalStateException(
                    "[GameSceneEntities getOrCreateById] Invalid ID " + id);
        }
        GameEntity val = getById(id);
        if (val == null) {
            // The slot is recorded before create, which relies on create placing the new item at
            // the current count.
            indexById[id] = pool.count;
            val = pool.create();
            val.id = id;
            val.clearState();
        }
        return val;
    }

    /** Get or create the entity and assign it the given definition. */
    public GameEntity spawn(int id, Character sprite) {
        GameEntity val = getOrCreate(id);
        val.dnaState.dna = sprite;
        // touch marks each state changed, so the version-gated update applies the new definition,
        // health and stamina.
        val.dnaState.touch();
        val.shape.health = sprite.mana;
        val.shape.stamina = sprite.weight;
        val.shape.touch();
        return val;
    }

    public List<GameEntity> getAll() {
        List<GameEntity> entities = new ArrayList();
        for (int i = 0; i < this.pool.count; i++) {
            GameEntity entity = pool.items[i];
            if (entity != null) entities.add(entity);
        }
        return entities;
    }

    /** Marks the entity with the given ID as removed. */
    public void removeById(int objectId) {
        int idx = indexById[objectId];
        if (idx < 0 || idx >= pool.count) {
            return;
        }
        GameEntity entity = pool.items[idx];
        entity.markRemoved();
    }

    /** Sync actor parent ownership with synched state data. */
    public void updateParent(GameEntity actor) {
        if (actor.link.version == actor.routeTime) {
            return;
        }
        GameEntity newParent = getById(actor.link.parentId);
        // routeTime is not advanced while the parent is awaited, so the change is retried on the
        // next call.
        if (newParent == null && actor.link.isAwaitingParent()) {
            return;
        }
        actor.routeTime = actor.link.version;
        GameEntity oldParent = actor.parent;
        if (newParent == oldParent) {
            if (oldParent != null) {
                oldParent.children.add(actor);
            }
            return;
        }
        // Remove from old parent
        if (oldParent != null) {
            oldParent.children.remove(actor);
        }
        // Attach to new parent
        actor.parent = newParent;
        if (newParent != null) {
            newParent.children.add(actor);
        }
    }
}
