/*
 * Drives character entities: event-indexed causes and reactions, periodic sound and particle
 * emission, and a walking or swimming animation chosen from the terrain under the entity. Each
 * update sets scale and layer, runs emission timers, picks the animation set, mirrors and selects
 * a row by angle, advances the walk cycle with footstep effects, then picks a matching equipment
 * sprite. Setup must run first because it builds the sprite sets used by update.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class CharEntityController implements EntityController {

	public static final int FRAME_MODIFY = 3;
	public static final int FRAME_STAND = 1;
	public static final int FRAME_WALK_LEFT = 0;
	public static final int FRAME_WALK_RIGHT = 2;
	/**
	 * Walk cycle of frame indices (left, stand, right, stand) stepped through by walkFrame.
	 */
	private static final int[] FRAMESET_WALK = new int[] { 0, 1, 2, 1 };

	/**
	 * Indexed directly by event type, so types must be 0 to 29; any other value, including a
	 * negative byte, throws ArrayIndexOutOfBoundsException.
	 */
	Effect[] reactions = new Effect[30];
	Emission[] causes = new Emission[30];
	private Effect emission;
	private float emissionParticleRate;
	private float emissionSoundRate;

	@Override
	public void addCause(byte eventType, Emission emitter) {
		causes[eventType] = emitter;
	}

	@Override
	public void addEmission(float emissionSoundRate, float emissionParticleRate, Effect emission) {
		this.emissionSoundRate = emissionSoundRate;
		this.emissionParticleRate = emissionParticleRate;
		this.emission = emission;
	}

	@Override
	public void addReaction(byte eventType, Effect effect) {
		reactions[eventType] = effect;
	}

	@Override
	public void cause(Entity cause, Entity entity, byte eventType) {
		Emission emitting = causes[eventType];

		if (emitting != null) {
			emitting.apply(entity);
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
		entity.blood = false;

		entity.offset.set(MathUtils.random(0.4f), -MathUtils.random(0.4f));

		entity.setColor(1, 1, 1, 1);

		entity.pickPriority = pickPriority;
	}

	@Override
	public boolean isVisibleOnTheMap(Entity entity) {
		return showInMap;
	}

	@Override
	public void react(Entity entity, byte eventType) {
		Effect reaction = reactions[eventType];

		if (reaction != null) {
			reaction.execute(entity);
		}
	}

	@Override
	public int recipePriority() {
		return 0;
	}

	/**
	 * Sets the sign of scale.x to mirror the sprite and returns the animation row, 0 or 1. For
	 * angle 6, scale.x becomes minus scale and row 1 is returned; an angle outside 0 to 7 leaves
	 * scale.x unchanged and returns row 0.
	 */
	public int rotateByAngle(Vector2 scale, int angle) {
		int flip = 0;

		switch (angle) {
			case 0:
			case 7:
				scale.x = this.scale;
				flip = 1;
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
				flip = 1;
				break;
		}

		return flip;
	}

	private float scale;
	private int layer;
	private Drawable icon;
	private boolean showInMap;
	String equip;

	private int pickPriority;

	private CharSprite charSprite;

	@Override
	public void setup(int x, int y, int size, float yBB, float rBB, float stiff, float bounce, float scale, int layer, int ix, int iy, int frameCount, float frameRate, boolean loopX, boolean rotate, float scaleMin, float scaleMax, int aiDna, int aiDiscoverDna, boolean showInMap, int pickPriority, int clipAlpha, boolean reactRotate, boolean reactMove, String equip) {
		this.showInMap = showInMap;
		this.pickPriority = pickPriority;
		icon = HudAssets.getIcon(ix, iy);
		this.layer = layer;
		this.scale = scale;
		this.equip = equip;

		// Walking frames come from sheet position x, y; swimming frames come from column 0 of the
		// bottom row, y = 1024 - size; both use four frames.
		charSprite = new CharSprite();
		charSprite.walking = EntityAssets.charFrames(x, y, 4, size);
		charSprite.swiming = EntityAssets.charFrames(0, 1024 - size, 4, size);
	}

	@Override
	public boolean snap() {
		return false;
	}

	@Override
	public void update(Entity entity, float delta) {
		// Scale is reset to positive here so the following rotateByAngle call only has to choose
		// its sign.
		entity.scale.x = scale;
		entity.scale.y = scale;
		entity.layer = layer;

		// emission
		if (emission != null) {
			// Sound and particle timers run independently; each fires once its accumulated time
			// exceeds its rate, then restarts at zero.
			entity.emissionSoundTime += delta;

			if (entity.emissionSoundTime > emissionSoundRate) {
				entity.emissionSoundTime = 0;

				emission.emitSound(entity);
			}

			entity.emissionParticleTime += delta;

			if (entity.emissionParticleTime > emissionParticleRate) {
				entity.emissionParticleTime = 0;

				emission.emitParticles(entity);
			}
		}

		Sprite[][] animation;

		boolean swim = false;

		// if water under entity
		if (entity.terrainDna != null && entity.terrainDna.height < 30) {
			animation = charSprite.swiming;

			swim = true;
		} else {
			animation = charSprite.walking;
		}

		int angle = rotateByAngle(entity.scale, entity.angle);

		Sprite[] walk = animation[angle];

		// While an action is playing, the modify frame is held and the walk timer does not
		// advance.
		if (entity.actionAnimationTime > 0) {
			entity.actionAnimationTime -= delta;
			entity.frame = FRAME_MODIFY;
		} else {
			entity.frameTime += delta;

			if (entity.frameTime > entity.frameRate) {
				entity.frameTime = 0;

				if (entity.velocity < 0.05f) {
					// A nearly still entity stands; walkFrame -1 makes the next step begin at
					// index 0 of the cycle.
					entity.frameRate = 0.1f;
					entity.frame = FRAME_STAND;
					entity.walkFrame = -1;
				} else {
					// Faster movement shortens the frame time: at velocity 1 it is 1 / (2.25 * 2),
					// about 0.22 s, and at velocity 0.05 about 0.42 s.
					entity.frameRate = 1 / (2.25f * (entity.velocity + 1));

					entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
					entity.frame = FRAMESET_WALK[entity.walkFrame];

					boolean step = false;

					// Swimming plays one footstep per four-frame cycle, walking plays two, on
					// indices 0 and 2.
					if (swim) {
						step = entity.walkFrame == 0;
					} else {
						step = entity.walkFrame == 0 || entity.walkFrame == 2;
					}

					if (step) {
						Effect footstep = C.context.footsteps.get(entity.terrainDna);

						if (footstep != null) {
							footstep.execute(entity);
						}
					}
				}
			}
		}

		entity.sprite = walk[entity.frame];

		if (swim) {
			entity.equipSprite = null;
		} else {
			if (entity.equipped != null) {
				if (entity.equipSprites == null) {
					// Sprites are looked up once per entity and cached on it; later updates reuse
					// the cached set.
					entity.equipSprites = C.context.equip.get(entity.equipped.dna.name);
				}

				// The equipment sprite uses the same row and frame as the body, so its sprite
				// table is indexed by angle row and then frame.
				entity.equipSprite = entity.equipSprites[angle][entity.frame];
			} else if (equip != null) {
				if (entity.equipSprites == null) {
					entity.equipSprites = C.context.equip.get(equip);
				}

				entity.equipSprite = entity.equipSprites[angle][entity.frame];
			} else {
				entity.equipSprite = null;
			}
		}
	}
}
