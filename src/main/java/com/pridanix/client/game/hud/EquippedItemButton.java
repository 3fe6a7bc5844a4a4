/*
 * Shows the player's equipped entity as a draggable icon with a health bar under it. act watches
 * the player's container change stamp, copies player.equipped into item, and hides the group when
 * nothing is equipped. Dragging the group hands it to the HUD as the dragged item, and DropPanel
 * reads item from it.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class EquippedItemButton extends Group implements Draggable {
    public Entity item;
    private long lastModified;
    private final Image icon;
    private Image barBg;
    private Image bar;


    public EquippedItemButton(float size) {
        setSize(size, size);

        icon = new Image();
        icon.setSize(50, 50);
        icon.setPosition((size - icon.getWidth()) / 2, size - icon.getHeight());
        addActor(icon);

        barBg = new Image(HudAssets.white);
        barBg.setBounds(10, 10, size - 25, 10);
        barBg.setColor(0, 0, 0, 0.25f);
        addActor(barBg);

        bar = new Image(HudAssets.white);
        bar.setBounds(10, 10, 0, 10);
        bar.setColor(0.8f, 0.2f, 0.2f, 1);
        addActor(bar);

        addListener(new ClickListener(){
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Starts a drag only when none is in progress, so repeated drag events don't
                // restart it.
                if(C.hud.dragging == null) {
                    C.hud.drag(EquippedItemButton.this);
                }
                super.touchDragged(event, x, y, pointer);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(C.player != null) {
            Entity player = C.player;

            if (lastModified != player.containerLastModified) {
                lastModified = player.containerLastModified;
                item = player.equipped;

                if (item == null) {
                    setVisible(false);
                } else {
                    icon.setDrawable(C.context.getEntityIcon(item));
                    setVisible(true);
                }
            }

            if (item != null && item.active && item.dna.modify != 0) {
                // Width scales with health over max health; e.g. size 100 gives a 75 px track, and
                // 30 of 60 health fills 37.5 px.
                bar.setWidth(barBg.getWidth() * item.lifeState.health / item.dna.maxHealth);
                bar.setVisible(true);
                barBg.setVisible(true);
            } else {
                bar.setVisible(false);
                barBg.setVisible(false);
            }
        }
    }

    @Override
    public Drawable dragIcon() {
        return icon.getDrawable();
    }

    /**
     * Sets item and icon directly; the next change of the player's container stamp seen in act
     * replaces both with player.equipped.
     */
    public void equip(Entity entity, Drawable icon) {
        item = entity;
        this.icon.setDrawable(icon);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Reports no hit while a drag is in progress or the HUD is absent, so the pointer passes
        // through to actors beneath.
        return C.hud != null && C.hud.dragging == null ? super.hit(x, y, touchable) : null;
    }
}
