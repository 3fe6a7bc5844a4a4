/*
 * Animates a stationary entity from frameCount frames. A single frame is shown as is. Otherwise,
 * if the entity's dna has no activeHours, all frames loop; with activeHours, frames 1 to
 * frameCount-1 cycle while the entity is awake, and frame 0 is shown while it sleeps.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class StaticController extends EntityControllerAdapter {

    private Sprite[] frames;

    @Override
    protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }

    @Override
    public void update(Entity entity, float deltaTime) {
        common(entity, deltaTime);
        // With one frame, the sprite is fixed and the frame timer is never advanced.
        if (frameCount == 1) {
            entity.sprite = frames[0];
        } else {
            if (entity.dna.activeHours == null) {
                entity.frameTime += deltaTime;
                if (entity.frameTime > frameRate) {
                    entity.frameTime = 0f;
                    entity.frame = (entity.frame + 1) % frameCount;
                }
            } else if (entity.awake) {
                entity.frameTime += deltaTime;
                if (entity.frameTime > frameRate) {
                    entity.frameTime = 0f;
                    // Skips frame 0 while awake: with frameCount 4, the frames run 1, 2, 3, 1, and
                    // waking from frame 0 moves to frame 1.
                    entity.frame = entity.frame % (frameCount - 1) + 1;
                }
            } else {
                entity.frame = 0;
            }
            entity.sprite = frames[entity.frame];
        }
    }

}
