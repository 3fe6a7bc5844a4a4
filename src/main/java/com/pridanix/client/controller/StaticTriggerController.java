/*
 * Shows a stationary trigger entity: frame 1 while actionAnimationTime counts down after an
 * action, and frame 0 otherwise; a type with a single frame always shows frame 0.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class StaticTriggerController extends EntityControllerAdapter {

    private Sprite[] frames;

    @Override
    protected void afterSetup() {
        // Only indices 0 and 1 are ever shown, so frames past the second go unused.
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }

    @Override
    public void update(Entity entity, float deltaTime) {
        common(entity, deltaTime);
        if (frameCount == 1) {
            entity.frame = 0;
        } else {
            // The countdown runs only for multi-frame types; a single-frame type leaves
            // actionAnimationTime untouched.
            if (entity.actionAnimationTime > 0f) {
                entity.actionAnimationTime -= deltaTime;
                entity.frame = 1;
            } else {
                entity.frame = 0;
            }
        }

        entity.sprite = frames[entity.frame];
    }

}
