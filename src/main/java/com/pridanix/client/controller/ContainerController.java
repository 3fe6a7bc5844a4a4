/*
 * Shows a container whose sprite and icon reflect how full it is. After setup it loads matching
 * frame and icon strips; each update maps the fill amount onto a frame index that both the sprite
 * and the per-entity icon use.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class ContainerController extends EntityControllerAdapter {

    private int frameCountMinusOne;
    private Drawable[] icons;
    private Sprite[] frames;

    @Override
    protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
        icons = HudAssets.getIcons(iconX, iconY, frameCount, 50);
        frameCountMinusOne = frameCount - 1;
    }

    @Override
    public Drawable icon(Entity entity) {
        // With no entity the default icon is used; otherwise the icon follows the entity's current
        // fill frame.
        return entity == null ? icon : icons[entity.frame];
    }

    public Drawable iconFull() {
        return icons[frameCountMinusOne];
    }

    @Override
    public void update(Entity entity, float delta) {
        common(entity, delta);

        // An empty container state forces frame 0 regardless of containerAmount.
        if (entity.lifeState.container == 0) {
            entity.frame = 0;
        } else {
            // Fill fraction is scaled to the last frame index; with five frames and 0.6, round(0.6
            // * 4) = round(2.4) gives frame 2.
            entity.frame = MathUtils.round(entity.containerAmount * frameCountMinusOne);
        }

        entity.sprite = frames[entity.frame];
    }
}
