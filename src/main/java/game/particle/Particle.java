/*
 * Per-particle state that ParticleEmitter fills in spawn and advances each frame; when anchor is
 * set, position is relative to it.
 */
package game.particle;

import app.world.render.EntityDrawable;
import game.entities.GameEntity;
import h1.l_2;

public class Particle extends EntityDrawable {
	public float delay, age, fadeStart, lifetime;
	public GameEntity anchor;
	public float scale = 1.0F;
	public final l_2 velocity = new l_2();
	public final l_2 position = new l_2();
}
