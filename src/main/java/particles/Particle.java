package particles;

/**
 * A single particle of a {@link ParticleBatch}.
 */
public class Particle {

	/** Position of the particle */
	public float posX, posY;

	/** Particle size */
	public float size;

	/**
	 * ParticleBatch also stores color channels or stats limits in angle and velocity.
	 */
	public float angle;

	public float velocityX, velocityY;

}
