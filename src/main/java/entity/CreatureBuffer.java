package entity;

import game.entity.EntityBuffer;

/**
 * An {@link EntityBuffer} of {@link Creature} references, used as scratch buffer
 * during spatial queries in {@link CreaturePool}.
 */
public class CreatureBuffer extends EntityBuffer<Creature> {
    /**
     * Supplies the typed backing array, so items can be read as Creature without casts.
     */
    @Override
    protected Creature[] newArray(int size) {
        return new Creature[size];
    }
}
