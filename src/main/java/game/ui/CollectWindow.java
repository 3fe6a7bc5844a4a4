/*
 * Shows the contents of the entity in GameManager.uiManager.hoveredEntity as a grid of clickable
 * slots. The grid is rebuilt when the hovered entity changes and refreshed when that entity's
 * contents.modifiedAt stamp changes. Each CollectSlot keeps only its container and index and reads
 * the item on demand, so a refresh re-reads icons without recreating slots. A click on a filled
 * slot runs a RunAction on its item and sets pickedUp. When a later refresh finds the contents
 * empty, the hovered entity is cleared, so the next act rebuilds with whatever the hover state
 * then holds.
 */
package game.ui;

import app.action.RunAction;
import app.model2.Character;
import app.render.UiAssets;
import app.util.AppLog;
import game.GameManager;
import game.entities.GameEntity;

public class CollectWindow extends l1.e_2 {
    public final l1.e_2 itemGroup;
    private final n1.d_2 entityIcon;
    private final int columns;
    private final n1.d_2 background;
    /**
     * Holds the last applied modifiedAt. It is reset to 0 on each rebuild so the next comparison
     * forces a refresh.
     */
    private long lastModified;
    /**
     * Set by a slot click and cleared when the viewed entity changes. Auto-clearing therefore
     * happens only after a pick made in this window.
     */
    protected boolean pickedUp;
    private GameEntity viewed;

    /**
     * Because the slot stores an index rather than the item, the same slot shows whatever sits at
     * that index after each refresh.
     */
    class CollectSlot extends n1.a_2 {
        final GameEntity source;
        final byte index;
        n1.d_2 icon;

        public GameEntity getItem() {
            return source.contents.getItem(index);
        }

        CollectSlot(GameEntity source, final byte index, float size) {
            super(UiAssets.checkBoxStyleLight);
            this.source = source;
            this.index = index;
            v0(0.9375f, 0.703125f, 0.1953125f, 1);
            G0(size, size);
            icon = new n1.d_2();
            icon.V0(p1.s_2.c);
            icon.I0(l1.i_2.disabled);
            icon.G0(50, 50);
            icon.A0(25, 25);
            icon.C0((size - icon.b0()) / 2, (size - icon.Q()) / 2);
            Q0(icon);
            D(new o1.d_2() {
                @Override
                public void l(l1.f_2 event, float x, float y) {
                    CollectSlot.this.Z1(false);
                    GameEntity ge = getItem();
                    // Clicks on empty slots do nothing beyond the Z1(false) call.
                    if (ge == null) {
                        return;
                    }
                    AppLog.logger.debug("[CollectWindow] will pick " + ge);
                    CollectWindow.this.pickedUp = true;
                    new RunAction(ge).run();
                    GameManager.uiManager.drawDragged(icon.T0(), icon, GameManager.uiManager.inventoryButton, 30, 30, 0.1f);
                }
            });
        }

        public void refresh() {
            GameEntity gameEntity = getItem();
            if (gameEntity != null) {
                icon.U0(GameManager.sessionInfo.getEntityIcon(gameEntity));
                icon.K0(true);
            } else {
                icon.K0(false);
            }
        }
    }

    public CollectWindow(float w, float h) {
        G0(w, h);
        background = new n1.d_2(UiAssets.skinWindow);
        background.v0(0.9375f, 0.703125f, 0.1953125f, 1);
        background.G0(w, h);
        Q0(background);

        entityIcon = new n1.d_2();
        entityIcon.L0(30);
        entityIcon.y0(30);
        entityIcon.M0(10);
        entityIcon.N0(Q() - entityIcon.Q());
        Q0(entityIcon);

        columns = 5;
        itemGroup = new l1.e_2();
        Q0(itemGroup);
        K0(false);
    }

    /**
     * Every early exit calls K0(false). K0(true) is reached only for an open container whose
     * definition has an appearance.
     */
    private void rebuildItems() {
        if (viewed == null) {
            K0(false);
            return;
        }
        if (viewed.contents.isClosed()) {
            K0(false);
            return;
        }
        Character def = viewed.definition;
        if (def.appearance == null) {
            K0(false);
            return;
        }
        entityIcon.U0(GameManager.sessionInfo.getCharacterIcon(def));
        K0(true);
        final float slotSize = 80;
        final float spacing = 5;
        // The division is done in float: 7 slots of 80 in 5 columns gives 112, plus 60 for the
        // header and spacing. A single slot's height is the floor.
        y0(Math.max(def.appearance.slotCount * slotSize / columns, slotSize) + 50 + spacing + spacing);
        // Width covers at most one row: 3 slots give 250, and 12 slots give 5*80+10 = 410.
        L0(Math.min(def.appearance.slotCount, columns) * slotSize + spacing + spacing);
        M0((Y().h0() - b0()) / 2);
        N0((Y().e0() - Q()) / 2);

        // act casts every child of itemGroup to CollectSlot, so nothing but slots may be added to
        // it.
        itemGroup.F();
        itemGroup.G0(b0(), Q() - 50);

        float x = spacing;
        int col = 0;
        // Slots fill left to right, starting from a y one slot plus spacing below the group's Q(),
        // and move down one slotSize per completed row.
        float y = itemGroup.Q() - slotSize - spacing;
        for (byte i = 0; i < def.appearance.slotCount; i++) {
            CollectSlot slot = new CollectSlot(viewed, i, slotSize);
            slot.C0(x, y);
            itemGroup.Q0(slot);
            col++;
            if (col == columns) {
                col = 0;
                x = spacing;
                y -= slotSize;
            } else {
                x += slotSize;
            }
        }
        entityIcon.N0(Q() - entityIcon.Q() - spacing - spacing);
        background.G0(b0(), Q());
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        // The comparison is by reference, so a different object for the same entity still triggers
        // a rebuild.
        GameEntity copy = viewed;
        GameEntity selected = GameManager.uiManager.hoveredEntity;
        if (copy != selected) {
            viewed = selected;
            // Zeroing lastModified makes the block below refresh every slot on this same frame,
            // unless modifiedAt is itself 0.
            lastModified = 0;
            pickedUp = false;
            rebuildItems();
            AppLog.logger.debug("[CollectWindow.act] C.hud.viewing != selected -> " + viewed);
        }
        if (viewed == null) {
            return;
        }
        if (viewed.contents.isClosed()) {
            return;
        }
        if (lastModified != viewed.contents.modifiedAt) {
            lastModified = viewed.contents.modifiedAt;
            AppLog.logger.debug("[CollectWindow.act] " + viewed + " lastModified=" + lastModified);
            for (Object w : itemGroup.a1()) {
                CollectSlot slot = (CollectSlot) w;
                slot.refresh();
            }
            // Close once everything was picked up
            if (pickedUp && viewed.contents.itemCount() == 0) {
                GameManager.uiManager.clearHoveredEntity();
            }
        }
    }
}
