/*
 * Drives player characters through EntityController directly, without the adapter. setup keeps
 * only the icon, layer, scale, map flag, pick priority and a default equipment name, and builds
 * walking and swimming frame sets. update applies scale and layer and runs timed emissions. It
 * then switches to swimming frames on low terrain, steps the walk cycle with footstep effects, and
 * finally resolves which equipment sprite to overlay for the chosen frame. craftIcon reuses the
 * regular icon, recipePriority is always 0 and snap is always false.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class PlayerEntityController implements EntityController {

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
    private Drawable icon;
    private Effect emission;
    private float emissionParticleRate;
    private float emissionSoundRate;
    private int layer;
    private int pickPriority;
    private float scale;
    private boolean showInMap;
    /**
     * Indexed directly by byte type, so only types 0 to 29 have a slot.
     */
    Effect[] reactions = new Effect[30];
    Emission[] causes = new Emission[30];
    private CharSprite charSprite;
    /**
     * Default equipment name, used when the entity has no equipped item with dna.
     */
    String equip;

    @Override
    public void addCause(byte type, Emission emission) {
        causes[type] = emission;
    }

    @Override
    public void addEmission(float soundRate, float particleRate, Effect emission) {
        this.emissionSoundRate = soundRate;
        this.emissionParticleRate = particleRate;
        this.emission = emission;
    }

    @Override
    public void addReaction(byte i, Effect effect) {
        reactions[i] = effect;
    }

    @Override
    public void cause(Entity entity, Entity target, byte type) {
        Emission causeEffect = causes[type];
        if (causeEffect != null) {
            causeEffect.apply(target);
        }
    }

    @Override
    public Drawable craftIcon() {
        return icon;
    }

    @Override
    public Drawable icon(Entity entity) {
        return icon;
    }

    @Override
    public void init(Entity entity) {
        // Ignores the setup data: every player starts without blood, with a zero offset and a
        // white tint.
        entity.blood = false;
        entity.offset.set(0f, 0f);
        entity.setColor(1f, 1f, 1f, 1f);
        entity.pickPriority = pickPriority;
    }

    @Override
    public boolean isVisibleOnTheMap(Entity entity) {
        return showInMap;
    }

    @Override
    public void react(Entity entity, byte type) {
        Effect reaction = reactions[type];
        if (reaction != null) {
            reaction.execute(entity);
        }
    }

    @Override
    public int recipePriority() {
        return 0;
    }

    public int rotateByAngle(Vector2 scale, int angle) {
        int result = 0;
        switch (angle) {
            case 0:
            case 7:
                scale.x = this.scale;
                result = 1;
                break;
            case 1:
            case 2:
                scale.x = -this.scale;
                break;
            case 3:
            case 4:
                scale.x = this.scale;
                break;
            case 5:
            case 6:
                scale.x = -this.scale;
                result = 1;
                break;
        }
        return result;
    }

    @Override
    public void setup(int x, int y, int size, float r, float g, float b, float a, float scale, int layer, int iconX, int iconY, int frames, float frameRate, boolean snap, boolean hasOffset, float offsetX, float offsetY, int craftIconX, int craftIconY, boolean showInMap, int pickPriority, int recipePriority, boolean floating, boolean blood, String equip) {
        this.showInMap = showInMap;
        this.pickPriority = pickPriority;
        this.icon = HudAssets.getIcon(iconX, iconY);

        this.layer = layer;
        this.scale = scale;
        this.equip = equip;

        charSprite  = new CharSprite();
        charSprite.walking = EntityAssets.charFrames(x, y, 4, size);
        // Swimming frames come from the row below the walking frames, starting at x 0.
        charSprite.swiming = EntityAssets.charFrames(0, y + size, 4, size);
    }

    @Override
    public boolean snap() {
        return false;
    }

    @Override
    public void update(Entity entity, float deltaTime) {
        entity.scale.x = scale;
        entity.scale.y = scale;

        entity.layer = layer;

        // Same timers as in the adapter: each one resets to zero when it passes its rate.
        if (emission != null) {
            entity.emissionSoundTime += deltaTime;
            if (entity.emissionSoundTime > emissionSoundRate) {
                entity.emissionSoundTime = 0f;
                emission.emitSound(entity);
            }
            entity.emissionParticleTime += deltaTime;
            if (entity.emissionParticleTime > emissionParticleRate) {
                entity.emissionParticleTime = 0f;
                emission.emitParticles(entity);
            }
        }

		Sprite[][] frames = charSprite.walking;

        boolean swimming = false;

        // Terrain height below 30 selects the swimming frames; an entity without terrainDna keeps
        // the walking frames.
        if (entity.terrainDna != null && entity.terrainDna.height < 30) {
            frames = charSprite.swiming;
            swimming = true;
        }

        boolean playStep = false;

        int flip = rotateByAngle(entity.scale, entity.angle);

        Sprite sprites[] = frames[flip];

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
                    // Slower cadence than the flyer: at velocity 1, each frame lasts 1 / (2.25 *
                    // 2), about 0.22 s.
                    entity.frameRate = 1f / (2.25f * (entity.velocity + 1f));
                    entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
                    entity.frame = FRAMESET_WALK[entity.walkFrame];

                    // Swimming plays one stroke sound per four-frame cycle, at index 0; on land a
                    // step sounds at indices 0 and 2, once per foot.
                    if (swimming) {
                        if (entity.walkFrame == 0) {
                            playStep = true;
                        }
                    } else {
                        if (entity.walkFrame == 0 || entity.walkFrame == 2) {
                            playStep = true;
                        }
                    }

                    if (playStep) {
                        // The footstep effect is looked up by the terrain's dna; terrain without a
                        // mapped effect stays silent.
                        Effect footstep = C.context.footsteps.get(entity.terrainDna);
                        if (footstep != null) {
                            footstep.execute(entity);
                        }
                    }
                }
            }
        }

        entity.sprite = sprites[entity.frame];

        // An equipped item's name overrides the default equipment name from setup.
        String equip = null;
        if (entity.equipped != null && entity.equipped.dna != null) {
        	equip = entity.equipped.dna.name;
        } else {
        	equip = this.equip;
        }
        
        if (equip != null) {
        	// The first update that has an equipment name only loads the sprite table and shows
        	// nothing; from the next update on, the overlay is indexed by [flip][frame] like the
        	// body sprite.
        	if (entity.equipSprites == null) {
        		entity.equipSprites = C.context.equip.get(equip);
        		entity.equipSprite = null;
        	} else {
        		// While swimming, equipment is drawn only on the action frame.
        		if (swimming) {
        			if (entity.frame == FRAME_MODIFY) {
                		entity.equipSprite = entity.equipSprites[flip][entity.frame];
        			} else {
        				entity.equipSprite = null;
        			}
        		} else {
        			entity.equipSprite = entity.equipSprites[flip][entity.frame];
        		}
        	}
        } else {
        	entity.equipSprite = null;
        }
    }

}
