/*
 * Shows one inventory slot as a scene2d button with an icon and a count label, and takes part in
 * the HUD's drag-and-drop. set fills it from a slot, caching the first item and resetting the
 * click counter to zero against a maximum equal to the slot's item count, while position lays out
 * the icon and label. When the owning window has a SpeedClick handler, clicks raise actionAmount
 * and start a short countdown, and act runs the handler once that countdown expires. accept checks
 * drops from other draggables, and dropped turns accepted ones into equip or transfer actions.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.inventory.InventorySlot;

public class InventoryButton extends Button implements Draggable, Droppable {
    public Image icon;
    public InventorySlot<Entity> slot;
    /**
     * Clicks counted since the last set call; clicks stop counting once this reaches
     * maxActionAmount.
     */
    private int actionAmount;
    /**
     * Item count of the slot at the last set call; also the amount moved when this button is
     * dropped with a long press.
     */
    private int maxActionAmount;
    private Label amountLabel;
    /**
     * First item of the slot, or null when the slot is empty; other buttons read it when this one
     * is dragged onto them.
     */
    private Entity first;
    private InventoryWindow window;
    /**
     * Seconds left before act runs the window's SpeedClick handler; zero or less means no
     * countdown is running.
     */
    private float waiting;

    public InventoryButton(InventoryWindow window) {
        super(HudAssets.skinSmallButtonUp, HudAssets.skinSmallButtonDown);

        setColor(0.9375f, 0.703125f, 0.1953125f, 1);

        this.window = window;

        icon = new Image();
        icon.setTouchable(Touchable.disabled);
        addActor(icon);

        amountLabel = new Label("", HudAssets.labelLightStyle);
        addActor(amountLabel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Counting happens only in speed-click mode and while items remain. For example,
                // with 3 items and no prior clicks, amount is 3, the countdown is half a second
                // and the label shows 3. With one item left, the countdown is 0.01, so act fires
                // almost at once.
                if (window.speedClick != null && actionAmount < maxActionAmount) {
                    int amount = maxActionAmount - actionAmount;
                    waiting = amount > 1 ? 0.5f : 0.01f;
                    actionAmount++;
                    amountLabel.setText(amount + "");
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A drag starts only from a filled slot and never while a speed-click countdown is
                // running.
                if (!slot.isEmpty() && waiting <= 0) {
                    C.hud.drag(InventoryButton.this);
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Gets the entity carried by any of the three known draggable types. Any other type yields
     * null, which makes accept refuse the drop.
     */
    private Entity getDroppingEntity(Draggable dragged) {
        Entity e = null;

        if (dragged instanceof InventoryButton) {
            e = ((InventoryButton) dragged).getFirstEntity();
        } else if (dragged instanceof EquippedItemButton) {
            e = ((EquippedItemButton) dragged).item;
        } else if (dragged instanceof DraggingItem) {
            e = ((DraggingItem) dragged).entity;
        }

        return e;
    }

    @Override
    public boolean accept(Draggable dropped) {
        boolean accept = false;

        if (dropped != this) {
            Entity e = getDroppingEntity(dropped);
            if (e != null) {
                Container container = slot.inventory.owner.dna.container;
                // The drop is accepted only if this slot's owner has a stash container and the
                // dropped entity's dna action flags include the bit with value 2.
                accept = container != null && container.stash && (e.dnaState.dna.actions & 2) == 2;
            }
        }

        return accept;
    }

    @Override
    public void act(float delta) {
        if (waiting > 0) {
            waiting -= delta;
            // waiting stays negative after it crosses zero, so the handler runs once per
            // countdown. A false result resets the label to the full slot count.
            if (waiting < 0) {
                if (!window.speedClick.execute(this)) {
                    amountLabel.setText(maxActionAmount + "");
                }
            }
        }

        super.act(delta);
    }

    @Override
    public Drawable dragIcon() {
        return icon.getDrawable();
    }

    @Override
    public void dropped(Draggable dropped) {
        if (accept(dropped)) {
            if (dropped instanceof EquippedItemButton) {
                EquippedItemButton button = ((EquippedItemButton) dropped);
                // An item dragged from the equipment area goes through an EquipAction built with
                // this slot's index and is executed on that item.
                new EquipAction(slot.slot, (byte) 0).execute(button.item);
            } else if (dropped instanceof InventoryButton) {
                InventoryButton button = ((InventoryButton) dropped);
                // A long press moves the whole source stack, as counted at its last set call;
                // otherwise one item moves.
                int amount = C.hud.isLongPress() ? button.maxActionAmount : 1;
                new TransferAction(button.slot.inventory.owner, button.slot.slot, slot.inventory.owner, slot.slot, amount).execute(slot.inventory.owner);
            }
        }
    }

    public int getActionAmount() {
        return actionAmount;
    }

    public Entity getFirstEntity() {
        return first;
    }

    public void position(float x, float y, float width, float height) {
        setBounds(x, y, width, height);

        float iconSize = 50;
        // Icons are 50 units wide unless the button is 50 or narrower, in which case they take 90
        // percent of its width. For example, a 40-wide button gets a 36 icon centred with 2 units
        // on each side, and the count label sits 7 units in from the icon's corner.
        if (width <= iconSize) {
            iconSize = width * 0.9f;
        }

        icon.setSize(iconSize, iconSize);
        icon.setX((width - iconSize) / 2);
        icon.setY((height - iconSize) / 2);
        amountLabel.setX(icon.getX() + 7);
        amountLabel.setY(icon.getY() + 7);
    }

    public void set(InventorySlot<Entity> slot) {
        this.slot = slot;

        int size = slot.items.size();
        // Rebinding resets the click counter, so any speed-click count from the previous slot
        // contents is dropped.
        actionAmount = 0;
        maxActionAmount = size;

        // Empty slots are dimmed to 40 percent alpha and show no icon.
        if (size == 0) {
            icon.setVisible(false);
            getColor().a = 0.4f;
            amountLabel.setVisible(false);
            first = null;
        } else {
            first = slot.items.get(0);
            icon.setDrawable(C.context.getEntityIcon(first));
            icon.setVisible(true);
            getColor().a = 1f;
        }

        // The count label shows only for stacks of two or more, so a single item shows just its
        // icon.
        amountLabel.setVisible(size > 1);
        if (amountLabel.isVisible()) {
            amountLabel.setText(size + "");
        }
    }
}
