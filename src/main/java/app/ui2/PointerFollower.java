/*
 * Moves a dot inside a ring according to the drag listener attached to the ring. While
 * dragState.t() holds, the differences r()-p() and s()-q() are divided by size into pointerDelta;
 * otherwise pointerDelta is zeroed. smoothedDelta eases toward pointerDelta to place the dot, and
 * alpha rises or falls under the same condition. arrowRotation and arrowRotationFrame are derived
 * from pointerDelta for outside readers.
 */
package app.ui2;

import app.render.UiAssets;

import h1.k_2;

import l1.i_2;

/**
 * A draggable pad widget whose dot follows the pointer drag.
 * The alpha fades between minimum and maximum based on whether the user is actively dragging.
 */
public class PointerFollower extends l1.e_2 {

	private final n1.d_2 ring;
	private final n1.d_2 dot;
	private final k_2 pointerDelta = new k_2();
	private final k_2 smoothedDelta = new k_2();
	public final k_2 arrowRotation = new k_2();
	public final k_2 arrowRotationFrame = new k_2();
	private float alpha = 0.5f;
	private final float size;
	private final float halfSize;
	private final float halfRingSize;
	private boolean idle = true;

	public PointerFollower(float size, o1.g_2 dotIcon) {
		this.size = size;
		float dotSize = size * 0.4f;
		this.halfSize = size / 2f;
		// halfRingSize is half the dot size, not half the ring. For example, size 100 gives
		// dotSize 40 and halfRingSize 20.
		this.halfRingSize = dotSize / 2f;

		this.G0(size, size);
		I0(i_2.childrenOnly);

		ring = new n1.d_2(UiAssets.circleIcon);
		ring.G0(size, size);
		Q0(ring);

		dot = new n1.d_2(dotIcon);
		dot.I0(i_2.disabled);
		dot.G0(dotSize, dotSize);
		Q0(dot);

		ring.D(dragState);
	}

	/**
	 * Field initializers run before the constructor body, so dragState already exists when the
	 * constructor attaches it to the ring.
	 */
	private final o1.f_2 dragState = new o1.f_2();

	@Override
	public void A(float delta) {
		super.A(delta);

		if (dragState.t()) {
			float dx = (dragState.r() - dragState.p()) / size;
			float dy = (dragState.s() - dragState.q()) / size;
			pointerDelta.v(dx, dy).p(1);
			// arrowRotationFrame changes only while dragging, so it keeps its last value after
			// release. arrowRotation is rebuilt on every update and starts from zero when idle.
			arrowRotationFrame.v(pointerDelta.m, -pointerDelta.n).s(45);

			alpha += delta;

			// Light feedback once when a drag starts.
			if (idle) {
				// idle is reset only in the else branch, so the feedback call fires once per drag,
				// not on every update.
				idle = false;
				y0.i_2.d.f(y0.k_2.c_2.LIGHT);
			}
		} else {
			pointerDelta.v(0, 0);
			alpha -= delta;

			idle = true;
		}

		// alpha moves by the elapsed delta, so its rate depends on time, not frame count. h1.f_2.a
		// receives 0.3 and 0.7 along with it.
		alpha = h1.f_2.a(alpha, 0.3f, 0.7f);

		// Each update closes delta*10 of the remaining gap. At delta 1/60 that is about 17
		// percent, so a gap of 1 shrinks to about 0.83.
		smoothedDelta.m += (pointerDelta.m - smoothedDelta.m) * delta * 10f;
		smoothedDelta.n += (pointerDelta.n - smoothedDelta.n) * delta * 10f;

		// A smoothedDelta of 0 places the dot at halfSize - halfRingSize, for example 50-20=30 at
		// size 100. A value of 1 moves it halfSize farther, to 80.
		dot.C0(
				smoothedDelta.m * halfSize + halfSize - halfRingSize,
				smoothedDelta.n * halfSize + halfSize - halfRingSize
		);

		dot.O().d = alpha;
		ring.O().d = alpha;
		arrowRotation.v(pointerDelta.m, -pointerDelta.n).s(45);
	}

	public n1.d_2 getRing() {
		return ring;
	}

	public boolean isDragging() {
		return dragState.t();
	}
}
