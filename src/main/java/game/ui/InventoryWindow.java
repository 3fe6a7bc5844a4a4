/*
 * Shows the storage slots of the HUD's hoveredEntity as a grid of InventorySlot cells, six to a
 * row. Each frame, A compares the hovered entity and whether its storage is open against the
 * cached values, and rebuilds the grid when either has changed. It then refreshes every slot
 * whenever the storage's modCount differs from the value last seen. Each slot reports back through
 * accept once its dropTimer runs out, and accept moves the slot's remaining count into slot 127 of
 * the cached world.
 */
package game.ui;

import java.util.ArrayList;
import game.GameManager;
import game.entities.GameEntity;
import app.action.FormationAction;
import app.log.Log;
import app.model2.Lane;
import app.render.UiAssets;

public class InventoryWindow extends l1.e_2 implements ValueCallback<InventorySlot> {
    private final ArrayList<InventorySlot> slots = new ArrayList<>();
    private final n1.d_2 background;
    public n1.d_2 entityIcon;
    private final n1.e_2 titleLabel;
    private final n1.e_2 closeLabel;
    public final l1.e_2 slotGrid;
    /**
     * These three fields hold the entity, modCount and open state seen on the previous frame, and
     * A compares them to detect changes.
     */
    private GameEntity selectedEntity;
    private long lastModified;
    private boolean selectedOpen;

    public InventoryWindow(float width, float height) {
        G0(width, height);
        background = new n1.d_2(UiAssets.skinWindow);
        background.v0(0.9375f, 0.703125f, 0.1953125f, 1);
        background.G0(width, height);
        Q0(background);

        entityIcon = new n1.d_2();
        entityIcon.L0(50);
        entityIcon.y0(50);
        entityIcon.M0(10);
        Q0(entityIcon);

        titleLabel = new n1.e_2("", UiAssets.labelStyle);
        titleLabel.u0(0, Q() - entityIcon.Q(), width, entityIcon.Q());
        titleLabel.Y0(1, 1);

        titleLabel.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // Tapping the title sets the HUD mode to NONE, which closes all side panels.
                GameManager.uiManager.setMode(HudScreen.Mode.NONE);
            }
        });
        Q0(titleLabel);

        closeLabel = new n1.e_2("X", UiAssets.labelStyle);
        closeLabel.v0(1, 1, 1, 0.75f);
        closeLabel.X0(1);
        closeLabel.G0(50, 50);
        closeLabel.C0(width - closeLabel.b0() - 10, Q() - closeLabel.Q());
        closeLabel.D(new o1.d_2() {
            @Override
            public void l(l1.f_2 event, float x, float y) {
                // This only sends the hover release message; the window rebuilds only after
                // hoveredEntity changes in a later frame.
                GameManager.uiManager.clearHoveredEntity();
            }
        });
        Q0(closeLabel);

        slotGrid = new l1.e_2();
        Q0(slotGrid);
        K0(false);
    }

    private void rebuildSlots() {
        // With no entity, or with its storage closed, the window is switched off and the slot list
        // is left as it was.
        if (selectedEntity == null) {
            K0(false);
            return;
        }
        if (!selectedEntity.children.isOpen()) {
            K0(false);
            return;
        }
        K0(true);
        titleLabel.c1(selectedEntity.getDisplayName());
        entityIcon.U0(GameManager.icons.forType(selectedEntity.type));
        Lane type = selectedEntity.type;
        // The usable width is split into six square cells after 5 of padding on each side; for
        // example, a width of 544 gives 89.
        float nodeHeight = (b0() - 5 - 5) / 6;
        slotGrid.F();
        slotGrid.G0(b0(), Q() - entityIcon.Q());

        entityIcon.N0(Q() - entityIcon.Q());
        titleLabel.N0(Q() - entityIcon.Q());
        titleLabel.L0(b0());
        titleLabel.K0(b0() > 200);

        closeLabel.N0(Q() - entityIcon.Q());
        closeLabel.M0(b0() - entityIcon.b0());
        closeLabel.K0(b0() > 200);
        float y = slotGrid.Q() - nodeHeight - 5;

        slots.clear();
        int count = 0;
        float x = 5;

        // The loop runs slotCount times and wraps to a new row every sixth cell, so 8 slots make
        // one full row and a second row of 2.
        for (byte i = 0; i < type.storage.slotCount; i++) {
            InventorySlot slot = new InventorySlot(selectedEntity, i, this);
            slot.setSlotBounds(x, y, nodeHeight, nodeHeight);
            slotGrid.Q0(slot);
            slots.add(slot);
            if (++count == 6) {
                y -= nodeHeight;
                count = 0;
                x = 5;
            } else {
                x += nodeHeight;
            }
        }
        background.G0(b0(), Q());
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        GameEntity viewing = GameManager.uiManager.hoveredEntity;
        // A new entity, or a change in whether its storage is open, rebuilds the slots. Setting
        // lastModified to 0 makes the check below refresh them whenever modCount is non-zero.
        if (viewing != selectedEntity || (viewing != null && viewing.children.isOpen() != selectedOpen)) {
            selectedEntity = viewing;
            selectedOpen = viewing != null && viewing.children.isOpen();
            rebuildSlots();
            lastModified = 0;
            Log.instance.debug("[InventoryWindow.act] C.hud.viewing != selected -> " + selectedEntity);
        }
        if (selectedEntity == null)
            return;
        if (!selectedEntity.children.isOpen())
            return;
        if (lastModified != selectedEntity.children.modCount) {
            Log.instance.debug("[InventoryWindow.act] lastModified " + lastModified);
            lastModified = selectedEntity.children.modCount;
            for (InventorySlot slot : slots)
                slot.refresh();
        }
    }

    @Override
    public void accept(InventorySlot slot) {
        int count = slot.getRemaining();
        // remaining is zero after a refresh, so a change to the storage that arrives during the
        // tap delay cancels the transfer.
        if (count <= 0)
            return;

        // The count moves from this slot into slot 127 of the cached world.
        new FormationAction(slot.entity, slot.slotIndex, GameManager.cachedWorld, (byte) 127, count).run();
    }
}
