/*
 * Equipment slot that accepts an inventory or loose dragged entity only when the entity's equip
 * bits cover this slot's bits. On drop it runs Hud.EQUIP_RIGHT_HAND on that entity.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;

public class EquipSlotButton extends Button implements Droppable {
    private final int slot;

    public EquipSlotButton(int slot, Drawable icon) {
        super(icon);

        this.slot = slot;
    }

    @Override
    public boolean accept(Draggable draggable) {
        return canEquip(draggable) != null;
    }

    public Entity canEquip(Draggable draggable) {
        Entity dropping = null;

        if(draggable instanceof InventoryButton) {
            dropping = ((InventoryButton) draggable).getFirstEntity();
        } else if(draggable instanceof DraggingItem) {
            dropping = ((DraggingItem) draggable).entity;
        }

        // Every bit of slot must be set in equip: slot 4 with equip 6 passes (6 & 4 = 4), and
        // equip 2 fails (2 & 4 = 0).
        if(dropping == null || (dropping.dnaState.dna.equip & slot) != slot) {
            dropping = null;
        }

        return dropping;
    }

    @Override
    public void dropped(Draggable draggable) {
        Entity equip = canEquip(draggable);
        if(equip != null) {
            Hud.EQUIP_RIGHT_HAND.execute(equip);
        }
    }
}
