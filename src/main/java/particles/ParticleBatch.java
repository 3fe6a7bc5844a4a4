/*
 * Holds up to 64 preallocated particles filled from index 0 upward, with count marking how many
 * are in use. Adds past capacity are silently dropped, and reset makes every slot reusable without
 * reallocating. render derives the batch color and fade color from the environment's time of day,
 * darkness and cooldown.
 */
package particles;

import app.color.Color;
import app.render.ColorMath;
import app.game.EnvironmentState;
import app.math.Vector2;
import app.model2.Character;
import app.model2.Stats;
import game.entities.GameEntity;

/**
 * A rendered batch of particles, with a specific color.
 */
public class ParticleBatch {

	/** Color of the particles */
	public final Color color = new Color();

	/** Normally just white. */
	public final Color fadeColor = new Color(1f,1f,1f,1f);

    /** The particle data */
	public final Particle[] particles = new Particle[64];
	{
		for(int i=0;i<particles.length;i++)
			particles[i] = new Particle();
	}

	/** Count of particles in the array */
	public int count;

	
	public void addParticle(float x, float y, float size, float r, float g, float b) {
		if (count>=particles.length)
			return;
		Particle p = particles[count];
		p.posX = x;
		p.posY = y;
		// The stored size is size squared over four, so 4 gives 4 and 2 gives 1.
		p.size = size*size/4;
		p.angle = r;
		p.velocityX = g;
		p.velocityY = b;
		count++;
	}

	public void addParticle(float x, float y, float size, Color color) {
		addParticle(x,y,size,color.r,color.g,color.b);
	}

	public void addFromBody(GameEntity body, Character character) {
		if (count>=particles.length)
			return;
		Particle p = particles[count];
		Vector2 pos = body.position2;
		p.posX = pos.x;
		p.posY = pos.y;
		Stats facts = character.stats;
		p.size = facts.minX;
		p.angle = facts.minY;
		p.velocityX = facts.maxX;
		p.velocityY = facts.maxY;
		count++;
	}

	public void reset() {
		count = 0;
	}

	/**
	 * With darkness 0.25 the fade color becomes (1, 0.75, 0.75) and ColorMath.scale is applied to
	 * the copied color with 0.25. Alpha then gains cooldown and is capped at 1.
	 */
	public void render(EnvironmentState env) {
		ColorMath.copy(color, env.timeOfDay);
		if (env.darkness>0f) {
			fadeColor.r = 1f;
			fadeColor.g = 1f - env.darkness;
			fadeColor.b = 1f - env.darkness;
			ColorMath.scale(color, env.darkness);
		} else {
			fadeColor.r = 1f;
			fadeColor.g = 1f;
			fadeColor.b = 1f;
		}
		color.a += env.cooldown;
		if (color.a>1f) color.a = 1f;
	}

}
