/*
 * Builds the shared base for entity controllers: setup stores one entity type's sprite-sheet
 * origin, tint, scale, layer, offsets, icons and flags, then calls afterSetup so a subclass can
 * cut its frames from those fields. Each frame, a subclass's update calls common to push tint,
 * scale and layer onto the entity and run its timed sound and particle emission. Reactions and
 * causes are lookup tables keyed by a byte type, filled through addReaction and addCause and fired
 * by react and cause. setup must run before init or update, since common reads color, which stays
 * null until then.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public abstract class EntityControllerAdapter implements EntityController {

	/**
	 * Both icons are resolved once in setup from HUD icon grid positions; icon(entity) hands the
	 * same drawable to every entity.
	 */
	Drawable icon;
	Drawable craftIcon;

	Effect emission;
	/**
	 * Both tables are indexed directly by the byte type, so only types 0 to 29 have a slot; any
	 * other value, negative ones included, throws ArrayIndexOutOfBoundsException.
	 */
	Effect[] reactions = new Effect[30];
	Emission[] causes = new Emission[30];

	boolean snap;

	boolean hasOffset;

	Color color;

	/**
	 * Packed float copy of color, computed once in setup and passed to Entity.setColor with the
	 * separate components on every update.
	 */
	float colorBits;
	int layer;

	/**
	 * Unsigned scale magnitude; flipByAngle and rotateByAngle apply it with a sign per direction.
	 */
	float scale;
	private boolean showInMap;
	int frameCount;
	float frameRate;

	/**
	 * Sprite-sheet origin and cell size, read by subclasses in afterSetup to build their frames.
	 */
	int x;
	int y;
	int size;
	private int pickPriority;
	private float emissionParticleRate;
	private float emissionSoundRate;
	float offsetX;
	float offsetY;
	int iconX;
	int iconY;
	private int recipePriority;
	private boolean floating;
	private boolean blood;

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

	/**
	 * Runs as the last step of setup, after every field is assigned.
	 */
	protected abstract void afterSetup();

	@Override
	public void cause(Entity entity, Entity target, byte type) {
		// An empty slot does nothing, and the effect is applied to the target, not to the entity
		// that causes it.
		Emission causeEffect = causes[type];
		if (causeEffect != null) {
			causeEffect.apply(target);
		}
	}

	protected void common(Entity entity, float delta) {
		entity.setColor(color.r, color.g, color.b, color.a, colorBits);
		entity.scale.x = scale;
		entity.scale.y = scale;

		entity.layer = layer;

		// non-floating entities standing in water are drawn half transparent
		if (!floating && entity.terrainDna != null && entity.terrainDna.height < 30) {
			entity.setAlpha(.5f);
		}

		// Each timer lives on the entity and resets to zero once it passes its rate, dropping the
		// overshoot: with a rate of 0.5 and a delta of 0.2, it fires on the third frame (0.6) and
		// restarts at 0.
		if (emission != null) {
			entity.emissionSoundTime += delta;
			if (entity.emissionSoundTime > emissionSoundRate) {
				entity.emissionSoundTime = 0f;
				emission.emitSound(entity);
			}
			entity.emissionParticleTime += delta;
			if (entity.emissionParticleTime > emissionParticleRate) {
				entity.emissionParticleTime = 0f;
				emission.emitParticles(entity);
			}
		}
	}

	@Override
	public Drawable craftIcon() {
		return craftIcon;
	}

	/**
	 * Treats angle as one of eight directions and mirrors both axes; for example, angle 3 with
	 * scale 2 gives (-2, -2). An angle outside 0 to 7 leaves the vector unchanged.
	 */
	public void flipByAngle(Vector2 scale, int angle) {
		switch (angle) {
		case 0:
		case 7:
			scale.x = this.scale;
			scale.y = this.scale;
			break;
		case 1:
		case 2:
			scale.x = this.scale;
			scale.y = -this.scale;
			break;
		case 3:
		case 4:
			scale.x = -this.scale;
			scale.y = -this.scale;
			break;
		case 5:
		case 6:
			scale.x = -this.scale;
			scale.y = this.scale;
			break;
		}
	}

	@Override
	public Drawable icon(Entity entity) {
		return icon;
	}

	@Override
	public void init(Entity entity) {
		entity.blood = blood;

		// An explicit offset wins, then snap zeroes it; otherwise a random offset of up to 0.4
		// right and down is drawn, but only while the entity's offset is still (0, 0), so an
		// offset already set is kept.
		if (hasOffset) {
			entity.offset.x = offsetX;
			entity.offset.y = offsetY;
		} else if (snap) {
			entity.offset.x = 0f;
			entity.offset.y = 0f;
		} else if (entity.offset.x == 0f && entity.offset.y == 0f) {
			entity.offset.set(MathUtils.random(0.4f), -MathUtils.random(0.4f));
		}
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
		return recipePriority;
	}

	/**
	 * Mirrors only horizontally and returns a frame-row index: 1 for angles 0, 7, 5 and 6, and 0
	 * for angles 1 to 4. For example, angle 6 sets scale.x to -scale and picks row 1. Other angles
	 * return 0 and leave scale.x unchanged.
	 */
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
	public void setup(int x, int y, int size, float r, float g, float b, float a, float scale, int layer, int iconX, int iconY, int frames, float frameRate, boolean snap,
			boolean hasOffset, float offsetX, float offsetY, int craftIconX, int craftIconY, boolean showInMap, int pickPriority, int recipePriority, boolean floating,
			boolean blood, String equip) {
		this.x = x;
		this.y = y;
		this.size = size;

		this.snap = snap;
		this.hasOffset = hasOffset;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		this.iconX = iconX;
		this.iconY = iconY;

		this.showInMap = showInMap;
		this.pickPriority = pickPriority;
		this.recipePriority = recipePriority;

		this.floating = floating;
		this.blood = blood;

		// Icons come from HUD grid cells; the craft icon may differ from the regular icon.
		icon = HudAssets.getIcon(iconX, iconY);
		craftIcon = HudAssets.getIcon(craftIconX, craftIconY);

		color = new Color(r, g, b, a);

		colorBits = color.toFloatBits();
		this.scale = scale;
		this.layer = layer;

		frameCount = frames;
		this.frameRate = frameRate;

		// Called last because subclasses read x, y, size and frameCount here.
		afterSetup();
	}

	@Override
	public boolean snap() {
		return snap;
	}

}
