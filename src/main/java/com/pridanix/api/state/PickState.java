/*
 * Records where an item sits: parentId and slot are -1 when it is in no container, and equipped is
 * 0 when unequipped or else a type index; removeParent restores all three to those values, and
 * copy duplicates them with the id into a reused instance.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;

public class PickState extends Identifiable {
    public int parentId = -1;
    public int slot = -1;
    public byte equipped;
    
    public static PickState copy(PickState source, PickState pooled) {
        if (pooled == null) pooled = new PickState();
        pooled.id = source.id;
        pooled.parentId = source.parentId;
        pooled.slot = source.slot;
        pooled.equipped = source.equipped;
        return pooled;
    }
    
    public boolean isEquipped() {
        return equipped != 0;
    }
    
    public boolean isEquipped(byte typeIndex) {
        return equipped == typeIndex;
    }
    
    public boolean isInsideContainer() {
        return parentId >= 0;
    }
    
    public void removeParent() {
        this.parentId = -1;
        this.slot = -1;
        this.equipped = 0;
    }

}
