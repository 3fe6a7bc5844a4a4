/*
 * Animates awake creatures with a four-frame walk cycle per angle row and shows a separate sleep
 * frame when they are not awake. Update mirrors by angle, holds a modify frame during actions,
 * otherwise steps the walk cycle at a speed-dependent rate and plays a footstep on each cycle
 * start.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class DynamicController extends EntityControllerAdapter {

    public static final int FRAME_MODIFY = 3;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_WALK_RIGHT = 2;
    private static final int[] FRAMESET_WALK = new int[]{0, 1, 2, 1};

    private Sprite[][] frames;
    private Sprite sleepFrame;

    @Override
    protected void afterSetup() {
        frames = EntityAssets.framesAsSprites(x, y, 4, size);
        // The sleep frame sits eight sprite widths to the right of the walk frames on the same
        // row.
        sleepFrame = new Sprite(0, new TextureRegion(EntityAssets.texture,
                x + size * 8, y, size, size));
    }

    @Override
    public void update(Entity entity, float delta) {
        common(entity, delta);

        int angle = rotateByAngle(entity.scale, entity.angle);

        Sprite[] sprites = frames[angle];

        if (entity.awake) {
            if (entity.actionAnimationTime > 0) {
                entity.actionAnimationTime -= delta;
                entity.frame = FRAME_MODIFY;
            } else {
                entity.frameTime += delta;

                if (entity.frameTime > entity.frameRate) {
                    entity.frameTime = 0;

                    if (entity.velocity < 0.05f) {
                        entity.frameRate = 0.1f;
                        entity.frame = FRAME_STAND;
                        entity.walkFrame = -1;
                    } else {
                        // At velocity 1 the frame time is 1 / (2.5 * 2) = 0.2 s; a faster entity
                        // animates faster.
                        entity.frameRate = 1 / (2.5f * (entity.velocity + 1));

                        entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
                        entity.frame = FRAMESET_WALK[entity.walkFrame];

                        // One footstep per cycle, at walk index 0.
                        if (entity.walkFrame == 0) {
                            Effect footstep = C.context.footsteps.get(entity.terrainDna);

                            if (footstep != null) {
                                footstep.execute(entity);
                            }
                        }
                    }
                }
            }

            entity.sprite = sprites[entity.frame];
        } else {
            // A sleeping entity shows the sleep frame and its walk timers are left untouched.
            entity.sprite = sleepFrame;
        }
    }
}
