/*
 * Shows the container slots of one selected entity as a grid of InventoryButtons, seven per row,
 * under a title strip with the entity's icon, its name and an X label. show rebuilds the grid and
 * resizes the window to fit the rows. After that, act compares the entity's containerLastModified
 * stamp each frame and rebinds the existing buttons when it changes, without rebuilding them.
 * speedClick is a public hook shared with the buttons: when it is set, their clicks count up and
 * they call it back after a delay.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.inventory.InventorySlot;

import java.util.ArrayList;

public class InventoryWindow extends Group {
    /**
     * Buttons in slot order, so index i matches inventory slot i; update relies on this.
     */
    private final ArrayList<InventoryButton> slotButtons = new ArrayList<>();
    private final int columns = 7;

    private Image bg;
    private Label closeIcon;
    public Image icon;
    private Label titleLabel;

    public final InventoryPanel itemsPanel;
    private Entity selected;
    /**
     * Last containerLastModified value applied; a mismatch triggers update.
     */
    private long lastModified;
    public SpeedClick speedClick = null;

    public InventoryWindow(float width, float height) {
        setSize(width, height);

        bg = new Image(HudAssets.skinWindow);
        bg.setColor(0.9375f, 0.703125f, 0.1953125f, 1);
        bg.setSize(width, height);
        addActor(bg);

        closeIcon = new Label("X", HudAssets.labelLightStyle);
        closeIcon.setColor(1, 1, 1, 0.75f);
        closeIcon.setAlignment(1);
        closeIcon.setSize(50, 50);
        closeIcon.setPosition(width - closeIcon.getWidth() - 10, getHeight() - closeIcon.getHeight());
        addActor(closeIcon);

        icon = new Image();
        icon.setWidth(50);
        icon.setHeight(50);
        icon.setX(10);
        addActor(icon);

        titleLabel = new Label("", HudAssets.labelLightStyle);
        titleLabel.setBounds(0, getHeight() - icon.getHeight(), width, icon.getHeight());
        titleLabel.setAlignment(1, 1);
        // The title label spans the full width and is added after the X label, so it lies on top
        // and takes clicks over the X as well.
        titleLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.hud.setWindowState(Hud.WindowState.NONE);
            }
        });
        addActor(titleLabel);

        itemsPanel = new InventoryPanel();
        addActor(itemsPanel);
        setVisible(false);
    }

    private void update() {
        if (selected != null) {
            Inventory inventory = selected.inventory();
            // Uses the dna container size as the slot count, so it expects the buttons built by
            // show to still match that size.
            for (int i = 0; i < selected.dna.container.size; i++) {
                slotButtons.get(i).set((InventorySlot) inventory.slots.get(i));
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Rebinding happens only when the stamp changes, so an unchanged inventory costs one
        // comparison per frame.
        if (selected != null && lastModified != selected.containerLastModified) {
            lastModified = selected.containerLastModified;
            update();
        }
    }

    public void show(Entity e) {
        selected = e;
        setVisible(true);
        titleLabel.setText(e.name);
        icon.setDrawable(C.context.getEntityIcon(e.dna));
        Inventory inventory = selected.inventory();
        Dna dna = e.dna;

        float padding = 5;
        float contentWidth = getWidth() - padding * 2;
        // Cells are square. For example, a 360-wide window gives 350 units of content and 50-unit
        // cells.
        float size = contentWidth / columns;
        float x = padding;
        float y;
        int col = 0;

        // Ceiling division of slot count by columns: 7 slots give 1 row, 8 give 2 and 14 give 2.
        int rows = (dna.container.size - 1) / columns + 1;

        itemsPanel.clear();
        itemsPanel.setSize(getWidth(), rows * size + padding * 2);
        // The window height is the grid plus one 50-unit title strip, and the title row is moved
        // to the new top.
        setHeight(itemsPanel.getHeight() + icon.getHeight());
        icon.setY(getHeight() - icon.getHeight());
        titleLabel.setY(getHeight() - icon.getHeight());
        closeIcon.setY(getHeight() - icon.getHeight());

        // Rows fill from the top: the first row's bottom edge sits one cell plus padding below the
        // panel top.
        y = itemsPanel.getHeight() - size - padding;

        // Fresh buttons are created on each show; the old ones were already removed from the panel
        // by clear above.
        slotButtons.clear();
        for (int i = 0; i < dna.container.size; i++) {
            InventoryButton button = new InventoryButton(this);
            button.set((InventorySlot) inventory.slots.get(i));
            button.position(x, y, size, size);
            itemsPanel.addActor(button);
            slotButtons.add(button);

            col++;

            if (col == columns) {
                col = 0;
                y -= size;
                x = padding;
            } else {
                x += size;
            }
        }

        bg.setSize(getWidth(), getHeight());
    }

    /**
     * Callback a button runs when its speed-click countdown ends; returning false makes the button
     * show its full slot count again.
     */
    public interface SpeedClick {
        boolean execute(InventoryButton button);
    }
}
