/*
 * Ordered steps that an entity walks, stored as a stack: findPath adds the target first and the
 * start last, and advance always works on the last step. A step is popped once its remaining
 * length is used up. Adding a step sets the length of the step before it to the distance between
 * them, which is the segment walked toward that earlier step. advance moves the PositionState
 * toward the current step and marks the state changed through touch().
 */
package app.pathing;

import app.core.AppLog;
import app.model2.Character;
import app.state.PositionState;
import h1.k_2;

public class PathRoute
{
	private PathStep[] steps;
	public int stepCount;
	public boolean logging;
	/**
	 * Shared by every route, so its contents only hold meaning within a single advance call.
	 */
	private static final k_2 scratchVector = new k_2();

	public void clear()
	{
		stepCount = 0;
	}

	public boolean advance(float d, float speed, PositionState positionState)
	{
		if (d <= 0 || stepCount <= 0)
			return false;

		boolean didMove = false;
		// Leftover distance carries into the next step, so one frame can pass several short steps.
		// For example, d 0.5 and speed 2 give 1; a 0.4 step pops and the next step loses 0.6.
		float remainingDelta = d * speed;
		PathStep currentStep = null;

		while (stepCount > 0)
		{
			currentStep = steps[stepCount - 1];
			currentStep.length -= remainingDelta;

			if (currentStep.length <= 0)
			{
				remainingDelta = -currentStep.length;
				stepCount--;
				positionState.touch();
				continue;
			}

			break;
		}

		// Adopt the terrain of the current step
		if (positionState.terrainDna != currentStep.terrain.dnaId)
		{
			positionState.terrainDna = (short) currentStep.terrain.dnaId;
			positionState.z = currentStep.terrain.gold;
			positionState.touch();
		}

		scratchVector.v(currentStep.x - positionState.x, currentStep.y - positionState.y);
		didMove = scratchVector.n() > 0.0001f;

		if (didMove)
		{
			scratchVector.r();
			positionState.rotation = scratchVector.g();

			scratchVector.a(d * speed);
			positionState.velX = scratchVector.m;
			positionState.velY = scratchVector.n;

			positionState.x += positionState.velX;
			positionState.y += positionState.velY;
			positionState.touch();
		}
		else if (positionState.velX != 0 || positionState.velY != 0)
		{
			positionState.velX = 0;
			positionState.velY = 0;
			positionState.touch();
			// Stopping still counts as a change, so the caller sees true on the frame where
			// velocity drops to zero.
			return true;
		}

		return didMove;
	}

	public void addStep(float x, float y, Character terrain, PathNode node)
	{
		if (steps == null)
		{
			steps = new PathStep[32];
		}
		else if (stepCount >= steps.length)
		{
			PathStep[] newData = new PathStep[steps.length + 32];
			System.arraycopy(steps, 0, newData, 0, steps.length);
			steps = newData;
		}

		// Step objects left in the array are reused after clear(), which only resets stepCount.
		PathStep step = steps[stepCount];
		if (step == null)
		{
			step = new PathStep();
			steps[stepCount] = step;
		}

		step.x = x;
		step.y = y;
		step.terrain = terrain;
		step.node = node;
		step.length = 0;

		if (stepCount > 0)
		{
			PathStep previous = steps[stepCount - 1];
			float dx = previous.x - x;
			float dy = previous.y - y;
			previous.length = (float) Math.sqrt(dx * dx + dy * dy);
		}
		stepCount++;

		if (logging)
			AppLog.logger.log(this + " added step " + step);
	}

	public void addNodeStep(PathNode node)
	{
		addStep(node.tileX, node.tileY, node.terrain, node);
	}
}
