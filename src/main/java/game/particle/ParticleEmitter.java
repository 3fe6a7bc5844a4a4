/*
 * Spawns particles with sampled properties into a pool and, each frame, moves, tints, scales and
 * draws them until their lifetime ends. updateAndRender, called from EmitterManager, runs
 * updateParticle on every pooled particle, draws those for which player.isNearParticle is true,
 * and releases expired ones. Anchored particles keep an offset from their entity and are placed
 * again from it each frame.
 */
package game.particle;

import app.game.CharacterActor;
import app.persist.ObjectPool;
import app.render.SpriteFrame;
import app.world.render.WorldRenderer;
import d1.b_2;
import game.entities.GameEntity;
import h1.d_2;
import h1.f_2;
import particles.ParticleBatch;
import sampling.Distribution;

public class ParticleEmitter {

	public Distribution<Integer> spawnCount;
	public Distribution<Float> lifetime;
	public Distribution<Float> initialDelay;
	public Distribution<Float> startFade;

	public b_2 startTint, endTint;

	public Distribution<Float> scale;
	public float size;
	public float spread;
	public float gravity;
	public Distribution<Float> velocityX;
	public Distribution<Float> velocityY;
	public Distribution<Float> velocityZ;
	public Distribution<Float> offsetX;
	public Distribution<Float> offsetY;
	public Distribution<Float> offsetZ;
	public SpriteFrame[] textures;
	public d_2 curve;
	public float drawScale;

	private final ObjectPool<Particle> pool = new ObjectPool<Particle>() {
		@Override
		protected Particle createItem() {
			return new Particle();
		}

		@Override
		protected Particle[] newArray(int length) {
			return new Particle[length];
		}
	};

	private void updateParticle(Particle p, float deltaTime) {

		// this is a waiting particle
		if (p.delay > 0) {
			p.delay -= deltaTime;
			return;
		}

		// A non-positive lifetime is never aged; updateAndRender then finds age < lifetime false
		// and releases the particle.
		if (p.lifetime <= 0)
			return;

		// t is the curve applied to the life fraction age / lifetime; with inverse = 1 - t, t = 0
		// gives startTint and size, and t = 1 gives endTint and spread.
		float t = curve.a(p.age / p.lifetime);
		float inverse = 1.0f - t;

		float alpha = 1.0f;

		// does this particle start to fade
		if (p.fadeStart > 0 && p.age < p.fadeStart) {
			// Alpha ramps up from 0 until age reaches fadeStart: with fadeStart 0.5 and age 0.25,
			// alpha is 0.5; after that it stays 1.
			alpha = (p.age / p.fadeStart);
		}

		// Gravity lowers only the third velocity component, which after integration is written to
		// rotation.
		p.velocity.o -= gravity * deltaTime;

		p.position.m += p.velocity.m * deltaTime;
		p.position.n += p.velocity.n * deltaTime;
		p.position.o += p.velocity.o * deltaTime;

		if (p.anchor == null) {
			p.posX = p.position.m;
			p.posY = p.position.n;
			p.posZ = 0;

			p.rotation = p.position.o;
		}
		else { // make the position relative to anchor
			p.posX = p.position.m + p.anchor.position2.m;
			p.posY = p.position.n + p.anchor.position2.n;
			p.rotation = p.position.o + p.anchor.visualX;
		}

		// calculate interpolated properties
		p.colorMul.a = startTint.a * inverse + endTint.a * t;
		p.colorMul.b = startTint.b * inverse + endTint.b * t;
		p.colorMul.c = startTint.c * inverse + endTint.c * t;
		p.colorMul.d = (startTint.d * inverse + endTint.d * t) * alpha;
		p.scaleX = (size * inverse + spread * t) * p.scale;
		p.scaleY = (size * inverse + spread * t) * p.scale;

		p.age += deltaTime;
	}

	public void spawn(float locationX, float locationY, float locationZ, float scale, float width, float height, float velocityX, float velocityY, GameEntity anchor) {

		int count = spawnCount.sampleInt(f_2.i());
		// Half the size offsets x down and y up, e.g. size 2 shifts each particle by -1 in x and
		// +1 in y.
		float extension = size / 2.0f;

		for (int numberOfParticles = 0; numberOfParticles < count; numberOfParticles++) {
			Particle p = pool.create();

			p.lifetime = lifetime.sample(f_2.i());
			p.age = 0.0f;
			p.delay = initialDelay.sample(f_2.i());
			p.fadeStart = startFade.sample(f_2.i());

			p.position.m = offsetX.sample(f_2.i()) * width + locationX - extension;
			p.position.n = offsetY.sample(f_2.i()) * height + locationY + extension;
			p.position.o = 0.5f * height + locationZ + offsetZ.sample(f_2.i());

			// store the position relative to the anchor
			if (anchor != null) {
				// Subtracting the anchor's current place here pairs with the addition in
				// updateParticle, so the particle moves with the anchor afterwards.
				p.position.m -= anchor.position2.m;
				p.position.n -= anchor.position2.n;
				p.position.o -= anchor.visualX;
			}

			p.posX = p.position.m;
			p.posY = p.position.n;
			p.rotation = p.position.o;

			// The caller's velocity (the entity's, via spawnOnEntity) is added to the sampled x
			// and y; z uses the sample alone.
			p.velocity.m = velocityX + this.velocityX.sample(f_2.i());
			p.velocity.n = velocityY + this.velocityY.sample(f_2.i());
			p.velocity.o = this.velocityZ.sample(f_2.i());
			p.colorMul.i(startTint);

			p.scale = this.scale.sample(f_2.i()) * scale;
			p.scaleX = size * p.scale;
			p.scaleY = size * p.scale;
			p.sprite = textures[f_2.l(0, textures.length - 1)];

			p.anchor = anchor;
			p.source = p;
		}
	}

	/**
	 * lockChild decides whether particles are anchored to the entity and follow it, or stay where
	 * they spawned; the entity's scale serves as the spawn width and height.
	 */
	public void spawnOnEntity(GameEntity entity, float offsetX, float offsetY, float offsetZ, float scale, boolean lockChild) {
		spawn(entity.position2.m + offsetX, entity.position2.n + offsetY, entity.visualX + offsetZ, scale, entity.scale.m, entity.scale.n, entity.velocity.m, entity.velocity.n,
		        lockChild ? entity : null);
	}

	public void updateAndRender(float deltaTime, CharacterActor player, WorldRenderer worldRenderer, ParticleBatch particleBatch) {
		for (int i = 0; i < pool.count; i++) {
			// pools can have null values
			Particle p = pool.items[i];
			if (p == null)
				continue;

			updateParticle(p, deltaTime);

			if (p.delay > 0)
				continue;

			if (p.age < p.lifetime) {
				if (player.isNearParticle(p)) {
					if (drawScale > 0)
						particleBatch.addFadedParticle(p.posX, p.posY, drawScale, p.colorMul);
					worldRenderer.entityRenderer.renderParticle(p);
				}
			}
			else {
				// Stepping i back makes the loop examine slot i again, since release can leave a
				// different particle there.
				pool.release(i);
				i--;
			}
		}
	}
}
