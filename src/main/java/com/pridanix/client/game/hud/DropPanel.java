/*
 * Acts as the drop target for the game world. It resolves the dragged HUD item to an entity and
 * turns the pointer position into world coordinates. accept flags the entity as dropping and moves
 * its position to the pointer as a preview, and afterDrop clears that flag. dropped either crafts
 * at that spot for a build item or drops the entity there.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Picker;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.types.Action;

public class DropPanel extends Group implements Droppable {
    private static final int OFFSET_Y = 10;
    /**
     * Shared scratch vector for the drop position, reused by every instance so a drop allocates
     * nothing.
     */
    static Vector2 tempV = new Vector2();

    public Entity lastEntity;
    private Picker picker = new Picker();
    private final Hud hud;

    public DropPanel(Hud hud) {
        this.hud = hud;
    }

    /**
     * A BuildButton also stores its crafting entity in C.crafting, and dropped later compares
     * against it to tell builds from plain drops.
     */
    private Entity getDroppingEntity(Draggable draggable) {
        Entity dropping = null;
        if(draggable instanceof InventoryButton) {
            dropping = ((InventoryButton) draggable).getFirstEntity();
        } else if(draggable instanceof EquippedItemButton) {
            dropping = ((EquippedItemButton) draggable).item;
        } else if(draggable instanceof DraggingItem) {
            dropping = ((DraggingItem) draggable).entity;
        } else if(draggable instanceof BuildButton) {
            dropping = ((BuildButton) draggable).getCrafting();
            C.crafting = dropping;
        }

        return dropping;
    }

    /**
     * Returns the first picked entity at the point, other than exclude, whose actions match 1 or
     * which has a stash container.
     */
    private Entity getItemAt(float x, float y, Entity exclude) {
        picker.clear();

        for(Picker.Pickable item : picker.pick(x, y)) {
            if(item.entity == exclude) {
                continue;
            }

            Dna dna = item.entity.dnaState.dna;

            if(Action.match(dna.actions, 1)) {
                return item.entity;
            }
            if(dna.container != null && dna.container.stash) {
                return item.entity;
            }
        }

        return null;
    }

    @Override
    public boolean accept(Draggable draggable) {
        Entity dropping = getDroppingEntity(draggable);

        if(dropping != null) {
            lastEntity = dropping;
            dropping.dropping = true;

            // Screen y grows downward, so subtracting OFFSET_Y aims 10 px above the pointer;
            // writing into dropping.pos makes the entity follow the pointer.
            hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, dropping.controller.snap(), dropping.pos);
            return true;
        }

        return false;
    }

    public void afterDrop() {
        if(lastEntity != null) {
            lastEntity.dropping = false;
            lastEntity = null;
        }
    }

    @Override
    public void dropped(Draggable draggable) {
        Entity dropping = getDroppingEntity(draggable);

        if(dropping != null) {
            dropping.dropping = false;

            hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, dropping.controller.snap(), tempV);

            if(dropping == C.crafting) {
                // building
                if(draggable instanceof BuildButton) {
                    ((BuildButton) draggable).craft(tempV.x, tempV.y);
                }
            } else {
                // not build
                if(draggable instanceof InventoryButton) {
                    // a long press drops from the button's own slot
                    InventoryButton button = (InventoryButton) draggable;
                    dropping.drop(tempV.x, tempV.y, hud.isLongPress() ? button.slot.slot : -1);
                } else {
                    dropping.drop(tempV.x, tempV.y, -1);
                }
            }
        }
    }
}
