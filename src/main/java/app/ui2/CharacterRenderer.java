/*
 * Draws a character as four sprite layers and implements g_2. Sprites and tints are cached and
 * reloaded only when the entity's timers.version changes, which c() checks on each draw. The head
 * comes from the unit type's sprite layers; the other three layers and both tints come from
 * GameManager.sessionInfo.appearance, keyed by the entity's behavior. Every size value from a, b,
 * d, e, g and h is read from the head texture.
 */
package app.ui2;

import app.render.GameAssets;
import app.render.SpriteFrame;

import game.GameManager;

import game.entity.Entity;

import o1.g_2;

import util.Profiler;

/**
 * Renders the composite sprite of a character entity, assembling the head, hair, torso, and legs layers together.
 */
public class CharacterRenderer implements g_2 {

	private SpriteFrame headSprite, hairSprite, torsoSprite, legsSprite;
	private d1.b_2 primaryTint, secondaryTint;
	public float scale = 3f;
	private final Entity character;
	/**
	 * Unless the entity's version is also -1, the constructor's updateSprites call loads the
	 * sprites.
	 */
	private long cachedVersion = -1;
	private float headOffsetX = 0, headOffsetY = 0;

	/**
	 * SCALE.x and SCALE.y scale the negated head offset computed in updateSprites.
	 */
	private static final Profiler SCALE = new Profiler(0.8f, 0.9f);

	/**
	 * @param character the entity to render; its head sprite defines the icon bounds
	 */
	public CharacterRenderer(Entity character) {
		this.character = character;
		this.updateSprites();
	}

	private void drawPart(SpriteFrame sprite, e1.a_2 batch, float x, float y, float scX, float scY) {
		// A null layer is skipped without error. Only the head is checked, in updateSprites.
		if (sprite == null) {
			return;
		}

		// Each layer is shifted by its own scaleX and scaleY, times the draw scale and this.scale.
		// For example, scaleX 4 with scX 1 and scale 3 moves x by 12.
		x += sprite.scaleX * scX * this.scale;
		y += sprite.scaleY * scY * this.scale;
		// The head offset is shared by all layers. A head scaleX of 10 with SCALE.x 0.8 gives
		// headOffsetX -8, which at scX 1 and scale 3 becomes ox = -24.
		float ox = this.headOffsetX * scX * this.scale;
		float oy = this.headOffsetY * scY * this.scale;

		sprite.texture.c(batch, x + ox, y + oy, scX * sprite.originX * this.scale, scY * sprite.originY * this.scale);
	}

	// Reloads the sprite layers only when the character's version changed.
	private void updateSprites() {
		if (this.cachedVersion == this.character.timers.version) {
			return;
		}

		this.cachedVersion = this.character.timers.version;
		this.headSprite = GameAssets.getUnitSprite(this.character.ownerInfo.unitType).layers.getFrame(2, 0, false);
		// A missing head is fatal because the size methods all read the head texture.
		if (this.headSprite == null) {
			throw new IllegalStateException("Invalid char sprite " + this.character + " head is null");
		}

		// The offset is computed from the head alone and then applied to every layer in drawPart.
		this.headOffsetX = -this.headSprite.scaleX * SCALE.x;
		this.headOffsetY = -this.headSprite.scaleY * SCALE.y;

		this.hairSprite = GameManager.sessionInfo.appearance.getSprite(2, this.character.behavior, 2, false);
		this.torsoSprite = GameManager.sessionInfo.appearance.getSprite(1, this.character.behavior, 2, false);
		this.legsSprite = GameManager.sessionInfo.appearance.getSprite(3, this.character.behavior, 2, false);
		this.primaryTint = GameManager.sessionInfo.appearance.getColor(0, this.character.behavior, d1.b_2.e);
		this.secondaryTint = GameManager.sessionInfo.appearance.getColor(4, this.character.behavior, d1.b_2.e);
	}

	@Override
	public float a() {
		return this.headSprite.texture.a();
	}

	@Override
	public float b() {
		return this.headSprite.texture.b();
	}

	@Override
	public void c(e1.a_2 batch, float x, float y, float scX, float scY) {
		this.updateSprites();

		// The head is drawn after primaryTint is passed to batch.J, and torso, legs and hair after
		// secondaryTint. The value read from batch.K is passed back to J at the end. Hair is drawn
		// last.
		d1.b_2 oldColor = batch.K();
		batch.J(this.primaryTint);
		this.drawPart(this.headSprite, batch, x, y, scX, scY);
		batch.J(this.secondaryTint);
		this.drawPart(this.torsoSprite, batch, x, y, scX, scY);
		this.drawPart(this.legsSprite, batch, x, y, scX, scY);
		this.drawPart(this.hairSprite, batch, x, y, scX, scY);
		batch.J(oldColor);
	}

	@Override
	public float d() {
		return this.headSprite.texture.d();
	}

	@Override
	public float e() {
		return this.headSprite.texture.e();
	}

	@Override
	public float g() {
		return this.headSprite.texture.g();
	}

	@Override
	public float h() {
		return this.headSprite.texture.h();
	}
}
