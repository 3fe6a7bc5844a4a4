/*
 * Hands out entities whose ids equal their index in a fixed array of 50000. spawnSized creates a
 * new entity at the next index while room remains, and only once the array is full does it reuse
 * released ones from a queue. recycle marks an entity inactive and queues it, and attach inserts a
 * prebuilt entity at its own id.
 */
package game.entity;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import app.model2.Character;

public abstract class EntityPool<T extends Entity> {
    protected int capacity;
    public int count;
    public final T[] entities;
    private final Deque<T> recycled;

    public interface Filter<T> {
        boolean matches(T t);
    }

    protected abstract T[] createArray(int i);

    protected abstract T createEntity();

    public EntityPool(int numObjects) {
        this.capacity = numObjects;
        this.entities = createArray(50000);
        this.recycled = new LinkedBlockingDeque();
    }

    /**
     * Released entities stay counted in count, so the active ones are count minus the queue size.
     */
    public int activeCount() {
        return this.count - this.recycled.size();
    }

    public T spawn(Character dna) {
        // spawn and spawnAt pass the character's angle as health and its weight as stamina; init
        // always receives angle 0.
        return spawnSized(dna, 0.0f, 0.0f, dna.angle, dna.weight);
    }

    public T spawnAt(Character dna, float x, float y) {
        return spawnSized(dna, x, y, dna.angle, dna.weight);
    }

    public T spawnSized(Character dna, float x, float y, float health, float stamina) {
        T t;
        if (this.count < this.entities.length) {
            t = createEntity();
            int i = this.count;
            this.count = i + 1;
            t.species = i;
            this.entities[t.species] = t;
        } else {
            // the array is full, so a released entity is reused
            t = this.recycled.poll();
            // When all 50000 indexes are used and no released entity is queued, spawning throws.
            if (t == null) {
                throw new IllegalStateException("Reached maximum entity capacity: " + this.count);
            }
            t.clearState();
        }
        t.init(dna, x, y, 0.0f, health, stamina);
        return t;
    }

    public boolean recycle(int id) {
        if (id >= this.entities.length) {
            return false;
        }
        T t = this.entities[id];
        if (t == null) {
            return false;
        }
        // Refusing an inactive entity keeps it from being queued twice.
        if (!t.active) {
            return false;
        }
        this.recycled.add(t);
        t.active = false;
        t.onRelease();
        return true;
    }

    public List<T> filter(Filter<T> filter) {
        List<T> result = new ArrayList();
        // Only indexes below count are scanned, and inactive entities are included if they match.
        for (int i = 0; i < this.count; i++) {
            T e = this.entities[i];
            if (e != null) {
                if (filter.matches(e)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public T getById(int id) {
        if (id < 0) {
            throw new IllegalStateException("Trying to access uninitialized entity " + id);
        } else if (id >= this.entities.length) {
            // Ids past the array return null, and ids inside it return null when that index was
            // never filled.
            return null;
        } else {
            return this.entities[id];
        }
    }

    public void attach(T entity) {
        this.entities[entity.species] = entity;
        this.count++;
        if (entity.active) {
            entity.setStateIds();
            entity.onSpawn();
            return;
        }
        this.recycled.add(entity);
    }
}
