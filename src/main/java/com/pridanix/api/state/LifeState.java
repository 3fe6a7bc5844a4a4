/*
 * Holds an entity's container, health and stamina as shorts; copy writes all three plus the id
 * into a reused instance, creating one when given null.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;

public class LifeState extends Identifiable {
    public short container;
    public short health;
    public short stamina;
    
    public static LifeState copy(LifeState source, LifeState pooled) {
        if (pooled == null) pooled = new LifeState();
        pooled.id = source.id;
        pooled.health = source.health;
        pooled.stamina = source.stamina;
        pooled.container = source.container;
        return pooled;
    }
    
}
