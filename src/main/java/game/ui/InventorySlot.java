/*
 * Shows one cell of an entity's storage and serves both as a drag source and as a drop target.
 * refresh reads the count and item at slotIndex and copies the count into the drag amount. On the
 * listener's h callback, the slot cancels any drag, chooses how many items to move and starts
 * dropTimer; A counts the timer down and then calls owner.accept, which moves getRemaining()
 * items. The e callback starts a DROP drag while the slot holds items and no timer is pending, and
 * commit acts on whatever is dropped here according to its type.
 */
package game.ui;

import game.GameManager;
import game.entities.GameEntity;
import game.entity.Entity;
import app.action.FormationAction;
import app.action.ScoutAction;
import app.hud.EquipSlotButton;
import app.drag.DragSource;
import app.drag.DropTarget;
import app.drag.DragMode;
import app.feedback.UiFeedback;
import app.render.UiAssets;
import app.ui2.UiPalette;

public class InventorySlot extends n1.a_2 implements DragSource, DropTarget {
    public final GameEntity entity;
    public final byte slotIndex;
    public int stackCount;
    private final ValueCallback<InventorySlot> owner;
    public n1.d_2 icon;
    private final n1.e_2 countLabel;
    /**
     * clickCount is the amount getCount reports for a drag. refresh sets it to the full stack and
     * d lowers it to 1, while remaining is what owner.accept moves.
     */
    private int clickCount = 0, remaining;
    private float dropTimer = 0;


    public InventorySlot(GameEntity item, byte index, ValueCallback<InventorySlot> owner) {
        super(UiAssets.checkBoxStyleLight);
        w0(UiPalette.GOLD);
        this.entity = item;
        this.slotIndex = index;
        this.owner = owner;

        icon = new n1.d_2();
        icon.I0(l1.i_2.disabled);
        icon.V0(p1.s_2.c);
        Q0(icon);

        countLabel = new n1.e_2("", UiAssets.labelStyle);
        Q0(countLabel);

        D(new o1.a_2() {
            @Override
            public boolean d(l1.b_2 b, float x, float y) {
                InventorySlot.this.Z1(false);
                h1.k_2 point = new h1.k_2(y0.i_2.d.r(), y0.i_2.d.t());
                InventorySlot.this.Y().k0(point);
                // The drag amount drops to one item only when the actor under the current pointer
                // is the one passed to d. A stack of 5 then drags 1 until the next refresh.
                if (GameManager.uiManager.h0(point.m, point.n, true) == b) {
                    if (stackCount > 0) {
                        UiFeedback.onLongPress();
                        clickCount = 1;
                    }
                }
                return super.d(b, x, y);
            }

            @Override
            public void e(l1.f_2 event, float x, float y, float deltaX, float deltaY) {
                if (item.children.countAt(index) > 0) {
                    // A running dropTimer blocks the drag, so a pending tap transfer and a drag
                    // cannot both start from the same slot.
                    if (dropTimer <= 0) {
                        GameManager.dragController.begin(InventorySlot.this, DragMode.DROP);
                    }
                }
            }

            @Override
            public void h(l1.f_2 event, float x, float y, int button, int count) {
                InventorySlot.this.Z1(false);
                GameManager.dragController.cancel();

                // Button 1 waits 0.15 s and moves one item; any other button waits 0.01 s and
                // moves the whole stack.
                if (button == 1) {
                    dropTimer = 0.15f;
                    remaining = 1; // move a single item
                } else {
                    dropTimer = 0.01f;
                    remaining = stackCount; // move the whole stack
                }

            }

        });
    }

    @Override
    public void A(float delta) {
        // The timer fires only once: for example, 0.15 minus 0.1 leaves 0.05, and the next 0.1
        // takes it to −0.05, which calls accept. After that it stays at or below zero.
        if (dropTimer > 0 && (dropTimer -= delta) <= 0) {
            owner.accept(this);
        }
        super.A(delta);
    }

    @Override
    public int getCount() {
        return clickCount;
    }

    @Override
    public GameEntity getAction() {
        return getItemType();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public int getRemaining() {
        return remaining;
    }

    public GameEntity getItemType() {
        return entity.children.itemAt(slotIndex);
    }

    public void setSlotBounds(float x, float y, float width, float height) {
        u0(x, y, width, height);
        // The icon is at most 50 and is centred in the cell: a 60-wide cell gives 50 with a 5
        // offset, and a 40-wide cell gives 36 with a 2 offset.
        float nodeSz = width > 50 ? 50 : width * 0.9f;
        icon.G0(nodeSz, nodeSz);
        icon.M0((width - nodeSz) / 2);
        icon.N0((height - nodeSz) / 2);
        countLabel.M0(icon.c0() + 7);
        countLabel.N0(icon.e0() + 7);
    }

    public void refresh() {
        int count = entity.children.countAt(slotIndex);
        stackCount = count;
        clickCount = count;
        // Resetting remaining means a refresh before dropTimer runs out makes owner's accept skip
        // the transfer.
        remaining = 0;
        if (stackCount == 0) {
            icon.K0(false);
            countLabel.K0(false);
        } else {
            GameEntity item = entity.children.itemAt(slotIndex);
            icon.U0(GameManager.icons.forEntity(item));
            icon.w0(item.color);
            icon.K0(true);
            // The count is shown only for stacks above 1, and a slot holding 0 items shows neither
            // the icon nor the count.
            countLabel.K0(stackCount > 1);
            countLabel.c1("" + stackCount);
            GameManager.uiManager.targetPointer.tryAssignStack(this, item);
        }
    }

    @Override
    public boolean accepts(DragSource content, float x, float y) {
        // A drop is refused for the slot itself, for a source without an action or an item kind,
        // and for closed storage; otherwise canPlace decides using the source's count and kind.
        if (content == this)
            return false;
        Entity source = content.getAction();
        if (source == null)
            return false;
        if (source.definition.itemKind == null)
            return false;
        return entity.children.isOpen()
				&& entity.children.canPlace(slotIndex, content.getCount(), source.definition.itemKind);
    }

    @Override
    public d1.b_2 getArea() {
        return icon.O();
    }

    @Override
    public o1.g_2 getIcon() {
        return icon.T0();
    }

    @Override
    public void commit(DragSource content, float x, float y, DragMode mode) {
        // Dropping a slot on itself does nothing. An equipped card is scouted into this slot, and
        // another InventorySlot moves its getCount() items from its own slot into this one.
        if (content == this) {
        } else if (content instanceof EquippedItemButton) {
            EquippedItemButton equippedItemButton = (EquippedItemButton) content;
            if (equippedItemButton.equippedCard != null) {
                new ScoutAction(equippedItemButton.equippedCard, slotIndex).run();
            }
        } else if (content instanceof EquipSlotButton) {
            EquipSlotButton equipSlotButton = (EquipSlotButton) content;
            if (equipSlotButton.equipped != null) {
				new ScoutAction(equipSlotButton.equipped, slotIndex).run();
			}
        } else if (content instanceof InventorySlot) {
            InventorySlot inventorySlot = (InventorySlot) content;

            new FormationAction(inventorySlot.entity, inventorySlot.slotIndex, entity, slotIndex, content.getCount()).run();
        }
    }

}
