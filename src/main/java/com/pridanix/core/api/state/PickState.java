/*
 * Tracks where an entity is held: a parent id and slot, both -1 when it has no parent, and an
 * equipped byte that is 0 when not equipped. The queries derive hidden and contained states from
 * these three fields.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class PickState extends Identifiable {

    public int parentId = -1;
    public int slot = -1;
    public byte equipped;

    public static PickState copy(PickState source, PickState target) {
        if (target == null) target = new PickState();

        target.id = source.id;

        target.parentId = source.parentId;
        target.slot = source.slot;
        target.equipped = source.equipped;

        return target;
    }

    public boolean isEquipped() {
        return equipped != 0;
    }

    /**
     * True when equipped equals the given value; passing 0 matches an unequipped entity.
     */
    public boolean isEquipped(byte slot) {
        return equipped == slot;
    }

    /**
     * True for an entity inside a container that is not equipped there.
     */
    public boolean isHidden() {
        return parentId >= 0 && equipped == 0;
    }

    public boolean isInsideContainer() {
        return parentId >= 0;
    }

    /**
     * Restores all three fields to their initial values: no parent, no slot, not equipped.
     */
    public void removeParent() {
        parentId = -1;
        slot = -1;
        equipped = 0;
    }
}
