/*
 * Holds a route as an array of steps stored destination first, each step carrying its distance
 * from the step before it, and moves along that route from the highest index down. Callers run
 * begin, add steps with step and finish with end, which puts the starting point last. move then
 * consumes one segment at a time: it interpolates x and y from steps[count] toward steps[count-1]
 * and scales speed by the density of whichever of the two is nearer.
 */
package com.pridanix.pathfind;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.MotionState;

/* 
  Pathfinding movement along a list of steps.
*/

public class Path
{
	private static final int MAX_STEPS = 1000;
	private static final int MOVE_THRESHOLD = 15; // movement detection
	private static final float SPEED_FACTOR = 0.25f; // realtime speed multiplier
	
	public int count;
	public float x, y, deltaX, deltaY;	// last position interpolated by move()
	public float vel;			// current velocity in units per second after move()
	public boolean densityChanged, movementDetected;
	
	private int stepCount;
	private Step step, lastStep;
	private Step[] steps;
	private float stepDistance, speedMultiplier = 1.0f;
	private int moveThresholdCount;
	public float finalDestinationX, finalDestinationY;

	public float speed;
	public Dna terrainDna;

	
	public void begin()
	{
		count = 0;
		stepCount = 0;
		stepDistance = 0;
		vel = 0;
		densityChanged = false;
		moveThresholdCount = 0;
		movementDetected = false;
	}


	public boolean canCompletePath()
	{
		return count > 1 && count < MAX_STEPS;
	}


	public void clear()
	{
		count = 0;
		lastStep = null;
	}

	
	public void end(float x, float y, Dna dna, Node node)
	{
		// Clearing step makes the first move call pick the last-added step; after a move that set
		// lastStep, the mover's current interpolated position replaces the given one.
		if (count > 0)
		{
			step = null;
			if (lastStep != null)
			{
				step(this.x, this.y, dna, node);
				lastStep = null;
			}
			else step(x, y, dna, node);
		}
	}
	
	
	public void end(Node node)
	{
		end(node.x, node.y, node.dna, node);
	}


	public void end(Step step)
	{
		end(step.x, step.y, step.dna, step.node);
	}
	
	
	public void fromMotionState(MotionState motion)
	{
		begin();
		if (motion.count > 1)
		{
			for (int i = 0; i < motion.count - 1; ++i)
				step(motion.steps[i]);
			end(motion.steps[motion.count-1]);
		}
	}

	
	public boolean move(float baseSpeed, float delta, boolean noDensity)
	{
		boolean moved = false;
		this.speed = baseSpeed;
		lastStep = null;
		if (count < 1) return moved;

		vel = speedMultiplier * baseSpeed * SPEED_FACTOR;
		
		stepDistance += vel * delta;
		// Distance left over past step.length is dropped, since the next step begins at 0.
		if (step == null || stepDistance > step.length)
		{
			--count;
			step = steps[count];
			stepDistance = 0;
			++stepCount;
			++moveThresholdCount;
			movementDetected = moveThresholdCount >= MOVE_THRESHOLD;
			if (movementDetected) moveThresholdCount = 0; // for movement detection
			
			// Snaps to the final step when the route runs out or MAX_STEPS steps have been walked,
			// and reports no movement.
			if (count == 0 || stepCount >= MAX_STEPS)
			{
				x = step.x;
				y = step.y;
				terrainDna = step.dna;
				movementDetected = false;
				moveThresholdCount = 0;
				return moved;
			}
		}
		
		// other is the step being approached, and a density change there abandons the whole route;
		// past the segment's midpoint, other's density sets the speed.
		Step other = steps[count-1];
		if (other.checkForDensityChange())
		{
			count = 0;
			densityChanged = true;
			movementDetected = false;
			moveThresholdCount = 0;
			return moved;
		}
		
		// speed modifier (true means no slowing by density)
		Step shifter = stepDistance * 2 > step.length ? other : step;
		// The multiplier set here feeds vel on the next call, not on this one.
		if (noDensity) speedMultiplier = 1.0f;
		else
		{
			// Density 40 gives 0.6; density 95 gives 0.05, which is raised to 0.1.
			speedMultiplier = (float)(100 - shifter.dna.density) / 100;
			if (shifter.dna.density >= 100) speedMultiplier = 1.25f;
			if (speedMultiplier < 0.1f) speedMultiplier = 0.1f;
		}
		
		deltaX = other.x - step.x;
		deltaY = other.y - step.y;
		float stepX = deltaX/step.length;
		float stepY = deltaY/step.length;
		x = step.x + stepDistance*stepX;
		y = step.y + stepDistance*stepY;
		
		terrainDna = shifter.dna;
		lastStep = shifter;
		moved = true;
		
		return moved;
	}
	
	
	public void resync(int x, int y)
	{
		if (step != null)
		{
			step.x = x;
			step.y = y;
			// With stepDistance at the full length, the next move that covers any distance
			// advances to the following step.
			stepDistance = step.length; // go to next
		}
	}
	
	
	public void step(float x, float y, Dna dna, Node node)
	{
		if (steps == null) steps = new Step[32];
		else if (count >= steps.length)
		{
			Step more[] = new Step[steps.length + 32];
			System.arraycopy(steps, 0, more, 0, steps.length);
			steps = more;
		}
			
		Step step = steps[count];
		if (step == null)
		{
			step = new Step();
			steps[count] = step;
		}
		
		step.x = x;
		step.y = y;
		step.dna = dna;
		step.node = node;

		// The first step is the destination and has no segment before it.
		if (count == 0)
		{
			step.length = 0;
			finalDestinationX = step.x;
			finalDestinationY = step.y;
		}
		else
		{
			Step last = steps[count-1];
			float a = last.x - x;
			float b = last.y - y;
			float c = a*a + b*b;
			// Equal points get a tiny length so the divisions in move never divide by zero;
			// otherwise a step from 0,0 to 3,4 has length 5.
			if (c == 0) step.length = 0.0001f;
			else step.length = (float)Math.sqrt(c);
		}
		++count;
	}
	
	
	public void step(Node node)
	{
		step(node.x, node.y, node.dna, node);
	}
	
	
	public void step(Step step)
	{
		step(step.x, step.y, step.dna, step.node);
	}
	
	
	public void toMotionState(MotionState motion)
	{
		motion.speed = speed;
		motion.count = 0;
		for (int i = 0; i < count; ++i)
			motion.add(steps[i]);
	}
}
