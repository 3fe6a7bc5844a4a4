/*
 * Animates a flying creature. Each update picks a frame row by direction through rotateByAngle.
 * While the creature is awake, it shows the action frame while actionAnimationTime runs and
 * otherwise steps a walk cycle whose speed follows velocity. Its height rises while it moves and
 * sinks when it stops, and the draw layer rises with height. While asleep, it shows a fixed sleep
 * sprite on its base layer and keeps sinking.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class FlyerController extends EntityControllerAdapter {

    public static final int FRAME_MODIFY = 3;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_WALK_RIGHT = 2;

    private static final int FRAMESET_WALK[] = new int[]{
            FRAME_WALK_LEFT,
            FRAME_STAND,
            FRAME_WALK_RIGHT,
            FRAME_STAND
    };

    private Sprite[][] frames;
    private Sprite sleepFrame;

    @Override
    protected void afterSetup() {
        // Each row is indexed by the FRAME_ constants, so it needs at least four frames; update
        // picks the row with the 0 or 1 result of rotateByAngle.
        frames = EntityAssets.framesAsSprites(x, y, 4, size);
        // The sleep sprite is a single size-by-size cell taken from x + 8 * size on the same
        // texture row.
        sleepFrame = new Sprite(0, new TextureRegion(EntityAssets.texture, x + size * 8, y, size, size));
    }

    @Override
    public void update(Entity entity, float deltaTime) {

        common(entity, deltaTime);

        int flip = rotateByAngle(entity.scale, entity.angle);

        Sprite sprites[] = frames[flip];

        if (entity.awake) {
            if (entity.actionAnimationTime > 0f) {
                entity.actionAnimationTime -= deltaTime;
                entity.frame = FRAME_MODIFY;
            } else {
                entity.frameTime += deltaTime;
                if (entity.frameTime > entity.frameRate) {
                    entity.frameTime = 0f;
                    if (entity.velocity < 0.05f) {
                        entity.frameRate = 0.1f;
                        entity.frame = FRAME_STAND;
                        entity.walkFrame = -1;
                    } else {
                        // Faster movement shortens the frame time: at velocity 1, each frame lasts
                        // 1 / (4 * 2) = 0.125 s.
                        entity.frameRate = 1f / (4f * (entity.velocity + 1f));
                        // walkFrame is reset to -1 while standing, so the first step after
                        // stopping starts at index 0, FRAME_WALK_LEFT.
                        entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
                        entity.frame = FRAMESET_WALK[entity.walkFrame];
                    }
                }
            }

            entity.sprite = sprites[entity.frame];

            if (entity.velocity > 0f) {
                // Rises at 1 unit per second until it reaches 1, possibly overshooting by one
                // frame's delta, and falls twice as fast, clamped at 0.
                if (entity.height < 1f) {
                    entity.height += deltaTime;
                }
            } else {
                if (entity.height > 0f) {
                    entity.height -= deltaTime * 2f;
                    if (entity.height < 0f) {
                        entity.height = 0f;
                    }
                }
            }
            // The layer moves from the base layer toward 9 as height goes from 0 to 1: base 3 at
            // height 0.5 gives 3 + round(0.5 * 6) = 6.
            entity.layer = layer + MathUtils.round(entity.height * (9 - layer));
        } else {
            entity.sprite = sleepFrame;
            entity.layer = layer;
            if (entity.height > 0f) {
                entity.height -= deltaTime * 2f;
                if (entity.height < 0f) {
                    entity.height = 0f;
                }
            }
        }
        entity.shadowed = true;
    }

}
