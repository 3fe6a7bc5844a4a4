/*
 * Shows one of two frames by the entity's rotation in quarter turns: rotations 0 and 180 use frame
 * 1, and rotations 90 and 270 use frame 0.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class StaticRotatedController extends EntityControllerAdapter {

    private Sprite[] frames;

    @Override
    protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, 2, size);
    }

    @Override
    public void update(Entity entity, float deltaTime) {
        common(entity, deltaTime);
        // Integer division, so 135 degrees counts as quarter turn 1; a result outside 0 to 3 keeps
        // the frame 0 default set on the next line.
        int rotation = entity.positionState.rotation / 90;
        entity.sprite = frames[0];
        if (rotation == 0) {
            entity.sprite = frames[1];
        } else if (rotation == 1) {
            entity.sprite = frames[0];
        } else if (rotation == 2) {
            entity.sprite = frames[1];
        } else if (rotation == 3) {
            entity.sprite = frames[0];
        }
    }

}
