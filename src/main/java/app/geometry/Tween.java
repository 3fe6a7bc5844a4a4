/*
 * Moves a point at constant speed from a BoundsState's origin toward the point given by its width
 * and height. The duration is the distance divided by the state's angle. update writes the current
 * point into tempVec and returns false once time runs out.
 */
package app.geometry;

import app.state.BoundsState;

import math.Vector2;

public class Tween {
	private final Vector2 startPos = new Vector2();
	private final Vector2 endPos = new Vector2();

	public final Vector2 position = new Vector2();
	
	private float elapsed;
	private final float duration;
	public final Vector2 tempVec = new Vector2();
	public final Vector2 scaleVec = new Vector2();
	private final float speed;

	
	public Tween(BoundsState state) {
		this.startPos.set(state.originX, state.originY);
		this.endPos.set(state.width, state.height);
		this.elapsed = 0f;
		this.duration = this.position.setFrom(this.endPos).sub(this.startPos).len() / state.angle;
		this.speed = state.angle;
		this.position.setZero();
	}
	
	// return true while on-going
	public boolean update(float delta) {
		this.elapsed += delta;
		if (this.elapsed>this.duration) {
			this.elapsed = this.duration;
			this.tempVec.setFrom(this.endPos);
			return false;
		} else {
			// With distance 10 and angle 5 the duration is 2, so an elapsed time of 0.5 lerps a
			// quarter of the way.
			this.tempVec.setFrom(this.startPos)
				.lerp(this.endPos, this.elapsed/this.duration);
			float g = this.speed * delta;
			this.scaleVec.set(1, 1).scl(g);
		}
		return true;
	}
	
}
