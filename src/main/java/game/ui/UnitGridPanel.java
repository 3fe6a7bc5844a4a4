/*
 * Shows the inventory slots of the cached world unit in a four-column grid and refreshes them when
 * the unit's children revision changes. A click on a slot arrives through accept and onValue,
 * which choose one of four actions. A formation action runs when the UI's selected entity has an
 * enabled appearance. Otherwise a scout action runs for a negative extra value, a guard action
 * when flag 32 is set, and a move request carrying the slot's stack count in all other cases.
 */
package game.ui;

import app.action.FormationAction;
import app.action.GuardAction;
import app.action.ScoutAction;
import app.model2.Character;
import game.GameManager;
import game.entities.GameEntity;
import game.flags.ActionFlags;
import java.util.ArrayList;

public class UnitGridPanel extends l1.e_2 implements ValueCallback<InventorySlot> {

    private final ArrayList<InventorySlot> slots;

    private GameEntity selectedUnit;
    private long lastRevision;

    public UnitGridPanel(float width, float height) {
        slots = new ArrayList<>();
        G0(width, height);
    }

    private void rebuildSlots() {
        // Builds at most once: once selectedUnit is set, later calls return at once, even if
        // cachedWorld changes.
        if (selectedUnit != null)
            return;
        if (!GameEntity.hasDefinition(GameManager.cachedWorld))
            return;
        selectedUnit = GameManager.cachedWorld;
        final Character character = selectedUnit.definition;

        // Square cells a quarter of the width wide, e.g. a width of 400 gives 100 by 100.
        float slotWidth = b0() / 4;
        float slotHeight = slotWidth;

        slots.clear();

        float currentX = 0, currentY = 0;

        // Example: width 400 and 6 slots give x = 0, 100, 200, 300 on row 0, then x = 0 and 100 on
        // the row at y = 100.
        for (byte i = 0; i < character.appearance.slotCount; ++i) {
            InventorySlot slot = new InventorySlot(GameManager.cachedWorld, i, this);
            slot.setSlotBounds(currentX, currentY, slotWidth, slotHeight);
            Q0(slot);
            slots.add(slot);

            currentX += slotWidth;
            if (currentX >= b0()) {
                currentX = 0;
                currentY += slotHeight;
            }
        }
    }

    private boolean hasReadyPlan(GameEntity unit) {
        // Any null along the chain returns false, so a missing selection falls through to the
        // unit's own actions.
        if (unit == null || unit.definition == null || unit.definition.appearance == null)
            return false;
        return unit.definition.appearance.enabled;
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        if (!GameEntity.hasDefinition(GameManager.cachedWorld))
            return;
        if (lastRevision != GameManager.cachedWorld.children.lastModified) {
            lastRevision = GameManager.cachedWorld.children.lastModified;
            // refreshSlots also performs the first build once a unit with a definition is present.
            refreshSlots();
        }
    }

    @Override
    public void accept(InventorySlot slot) {
        onValue(slot);
    }

    public void onValue(InventorySlot slot) {
        final GameEntity unit = slot.getItemType();
        if (!GameEntity.hasDefinition(unit))
            return;

        final GameEntity selected = GameManager.uiManager.selectedEntity;
        if (hasReadyPlan(selected)) {
            // The slot's remaining count is passed along with the fixed byte value 127.
            final int toAssign = slot.getRemaining();
            new FormationAction(slot.entity, slot.slotIndex, selected, (byte) 127,
                    toAssign).run();
            return;
        }

        // The order of the checks matters: a negative extra value wins over flag 32.
        if (unit.definition.extra < 0) {
            new ScoutAction(unit, unit.definition.extra).run();
        } else if (ActionFlags.hasFlag(unit.kind.spec.flags, 32)) {
            new GuardAction(unit).run();
        } else {
            GameManager.cachedWorld.sendMove(GameManager.cachedWorld.getTileX(),
                    GameManager.cachedWorld.getTileY(), (byte) slot.stackCount,
                    slot.slotIndex);
        }
    }

    public void reveal() {
        K0(true);
        refreshSlots();
    }

    public void refreshSlots() {
        rebuildSlots();
        // Slots are refreshed only after rebuildSlots has picked a unit.
        if (selectedUnit == null)
            return;
        for (InventorySlot slot : slots)
            slot.refresh();
    }
}
