/*
 * Holds health, stamina and container values as shorts alongside an inherited id.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class LifeState extends Identifiable {

    public short health;
    public short stamina;
    public short container;

    // @formatter:off

    public static LifeState copy(LifeState source, LifeState target) {

        if(target == null) target = new LifeState();

        target.id = source.id;

        target.health = source.health;
        target.stamina = source.stamina;
        target.container = source.container;

        return target;
    }

    // @formatter:on
}
