/*
 * Acts as a drop target that accepts entities other than the local player's own unshared ones, and
 * its background follows cachedWorld's health. Dropping an EquippedItemButton runs a ScoutAction
 * for that item. Dropping an InventorySlot performs a FormationAction built from the slot, the
 * formation index of the target's definition, and the dragged count.
 */
package game.ui;

import app.drag.DragMode;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.action.FormationAction;
import app.action.ScoutAction;
import app.render.UiAssets;
import game.GameManager;
import game.entities.GameEntity;

public class TargetMarker extends n1.a_2 implements DropTarget {
    private final n1.d_2 background;

    public TargetMarker(o1.g_2 icon) {
        super(icon);
        background = new n1.d_2(UiAssets.whiteTexture);
        background.u0(6, 10, 0, 10);
        background.O().d = .75f;
        Q0(background);
        I0(l1.i_2.enabled);
    }

    @Override
    public void A(float v) {
        super.A(v);

        if (GameEntity.isValid(GameManager.cachedWorld)) {
            // The value passed is the health ratio times 60, so a ratio of 0.5 gives 30.
            background.L0(GameManager.cachedWorld.getHealthRatio() * 60);
        }
    }

    /**
     * Shared by canAccept and onDrop, so the hover check and the drop apply the same rule.
     */
    public GameEntity pickTarget(DragSource source) {
        GameEntity target = source.getEntity();
        if (target == null) {
            return null;
        }

        // Entities owned by this session are refused unless their owner is shared. Entities owned
        // by anyone else are accepted.
        if (target.owner.playerId == GameManager.sessionId && !target.owner.isShared()) {
            return null;
        }

        return target;
    }


    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean canAccept(DragSource source, float x, float y) {
        return pickTarget(source) != null;
    }

    @Override
    public void onDrop(DragSource source, float x, float y, DragMode mode) {
        GameEntity target = pickTarget(source);
        if (target == null) return;
        // Sources of any other type pass pickTarget but do nothing on drop.
        if (source instanceof EquippedItemButton) {
            EquippedItemButton itemButton = ((EquippedItemButton) source);
            new ScoutAction(itemButton.item, 0).run();
        } else if (source instanceof InventorySlot) {
            InventorySlot inventorySlot = (InventorySlot) source;
            // The formation slot is found by the target's definition, not by the target entity
            // itself.
            byte formationIndex = GameManager.cachedWorld.formation.indexOf(target.definition);
            // As a byte, 0x80 is -128. The comparison casts the literal so it matches the byte
            // returned by indexOf.
            if (formationIndex == (byte) 0x80) {
                return; // invalid formation index
            }
            new FormationAction(inventorySlot.inventory, inventorySlot.slotIndex, GameManager.cachedWorld, formationIndex, source.getCount()).perform();
        }
    }
}
