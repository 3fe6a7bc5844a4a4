/*
 * Shows how full a container entity is as a bar over the button and accepts dragged items for
 * picking. accept and dropped both ask canPick for the entity a drag would yield. dropped strips
 * an equipped item, crafts a pickable recipe at the player, or picks anything else.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class BackPackButton extends Button implements Droppable {

    /**
     * Fill bar drawn over the button that ignores touches; it is 0 wide until update runs.
     */
    private Image bar;

    public BackPackButton(Drawable icon) {
        super(icon);
        bar = new Image(HudAssets.white);
        bar.setTouchable(Touchable.disabled);
        bar.setBounds(6, 10, 0, 10);
        bar.getColor().a = 0.75f;
        addActor(bar);
    }

    public void update(Entity entity) {
        // Scales linearly up to the button's width less 20 (60 px on an 80 px button), e.g.
        // containerAmount 0.5 there gives 30 px.
        bar.setWidth((getWidth() - 20) * entity.containerAmount);
    }

    @Override
    public void dropped(Draggable draggable) {
        Entity item = canPick(draggable);
        if (item != null) {
            if (draggable instanceof EquippedItemButton) {
                EquippedItemButton button = (EquippedItemButton) draggable;
                Hud.STRIP.execute(button.item);
            } else {
                // Dropping the build button of a pickable recipe crafts it at the player, into the
                // backpack.
                if (draggable instanceof BuildButton) {
                    ((BuildButton) draggable).craft(C.player.pos.x, C.player.pos.y);
                } else {
                    Hud.PICK.execute(item);
                }
            }
        }
    }

    /**
     * Returns the entity a drop would pick, or null: the first entity of an inventory button, the
     * entity of a dragged item, an equipped item, or a craftable recipe.
     */
    public Entity canPick(Draggable draggable) {
        Entity entity = null;

        if (draggable instanceof InventoryButton) {
            entity = ((InventoryButton) draggable).getFirstEntity();
        } else if (draggable instanceof DraggingItem) {
            entity = ((DraggingItem) draggable).entity;
        } else if (draggable instanceof EquippedItemButton) {
            entity = ((EquippedItemButton) draggable).item;
        } else if (draggable instanceof BuildButton) {
            // the crafted entity's dna must allow picking (action flag 2)
            Entity crafting = ((BuildButton) draggable).getCrafting();
            if ((crafting.dnaState.dna.actions & 2) == 2) {
                // Returning early means the ownership check below never applies to crafts.
                return crafting;
            } else {
                return entity;
            }
        }
        // Items held by the player and not equipped, which means they are already carried, are
        // refused; equipped items pass so they can be stripped.
        if (entity != null) {
            if (entity.pickState.parentId == C.playerId && entity.pickState.equipped == 0) {
                entity = null;
            }
        }
        return entity;
    }

    @Override
    public boolean accept(Draggable draggable) {
        return canPick(draggable) != null;
    }
}
