/*
 * Stores a route as an array of steps filled destination first, then moves a position along it one
 * tick at a time. A route is built with begin, any number of step calls and a final end. The point
 * given to end is where walking starts, and end stores on each step its distance from that point.
 * move then takes steps from the top of the array, lowering count as the walked distance passes
 * each step's length. fromMotionState and toMotionState convert to and from a MotionState in the
 * same order.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.MotionState;

import fabrica.ge.Ge;

/*
 * A list of steps from bottom up.
 */
public class Path {
    
    private static final int MAX_STEPS = 1000;
    private static final int MOVE_THRESHOLD = 15;
    private static final float SPEED_FACTOR = 0.3f;
    
    /**
     * Steps below this index are still ahead; move lowers it as steps are reached, and the current
     * step then sits at steps[count].
     */
    public int count;
    private int stepCount;
    private Step[] steps;
    private Step step;
    private float totalDistance;
    private float walkedDistance;
    public float x;
    public float y;
    public float finalDestinationX;
    public float finalDestinationY;
    public boolean densityChanged;
    public float speed;
    public float vel;
    public Dna terrainDna;
    public float deltaX;
    public float deltaY;
    public boolean movementDetected;
    private int moveThresholdCount;
    private float speedMultiplier = 1f;
    /**
     * Longest gap between neighbouring steps, set by end; move jumps straight onto a step when the
     * position is more than twice this away.
     */
    private float maxStepLength;
    
    public Path(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    public void begin() {
        count = 0;
        totalDistance = 0.f;
        stepCount = 0;
        walkedDistance = 0;
        vel = 0;
        maxStepLength = 0;
        densityChanged = false;
        moveThresholdCount = 0;
        movementDetected = false;
        step = null;
    }
    
    /**
     * Only count is dropped; distances and the current step keep their values until begin.
     */
    public void clear() {
        count = 0;
    }
    
    public void end(float x, float y, Dna dna, Node node) {
        // end does nothing on an empty path, so at least one step must come first; the point
        // passed here becomes steps[count-1] with length 0.
        if (count <= 0) return;
        step(x, y, dna, node);
        totalDistance = 0.f;
        for (int i = count -1; i > 0; i--) {
            Step currentStep = steps[i];
            Step nextStep = steps[i - 1];
            if (nextStep == null) break;
            float dx = nextStep.x - currentStep.x;
            float dy = nextStep.y - currentStep.y;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            // Zero-length gaps get a tiny length, so the stored lengths strictly increase toward
            // the destination.
            if (length == 0) length = 0.00001f;

            maxStepLength = Math.max(maxStepLength, length);
            totalDistance += length;
            // Start (0,0) with steps (3,10) and then (3,4) added gives lengths 0, 5 and 11 from
            // start to destination.
            nextStep.length = totalDistance;
        }
    }
    
    public void end(Node node) {
        end(node.x, node.y, node.dna, node);
    }
    
    public void end(Step step) {
        end(step.x, step.y, step.dna, step.node);
    }
    
    public void fromMotionState(MotionState motionState) {
        begin();
        // A motion state with a single step yields an empty path, because one step must be kept
        // back for end.
        if (motionState.count > 1) {
            for (int i = 0; i <  motionState.count - 1; i++) {
                step(motionState.steps[i]);
            }
            end(motionState.steps[motionState.count - 1]);
        }
    }
    
    public boolean move(float x, float y, float speed, float delta, boolean fastMove) {
        this.speed = speed;
        // Zero speed or a route shorter than 0.1 gives no movement, but speed is still recorded
        // for toMotionState.
        if (speed <= 0 || totalDistance < 0.1f) return false;
        // Speed 10 at multiplier 1 gives vel 3, so delta 0.5 walks 1.5 units.
        vel = speedMultiplier * speed * SPEED_FACTOR;
        float vel1 = delta * vel;
        walkedDistance += vel1;
        
        // has reached destination
        if (walkedDistance >= totalDistance) {
            walkedDistance = totalDistance;
            // On the first move call of a route stepCount is 0, so the position still advances
            // even when the whole route is already covered.
            if (stepCount > 0) {
                return false;
            }
        }
        
        // recalculate step
        while ((step == null || walkedDistance > step.length) && count > 0) {
            count --;
            step = steps[count];
        }
        if (step == null) return false;
        
        // should stop moving
        if (step.checkForDensityChange()) {
            // Setting count to 0 stops further steps from being taken from the array, and
            // densityChanged tells the caller why the route ended.
            count = 0;
            densityChanged = true;
            movementDetected = false;
            moveThresholdCount = 0;
            Ge.log.v("PATH stopped density change");
            return false;
        }
        
        moveThresholdCount ++;
        // movementDetected is true on every 15th call that gets this far, and then the counter
        // restarts.
        movementDetected = moveThresholdCount >= MOVE_THRESHOLD;
        if (movementDetected) moveThresholdCount = 0;
        
        deltaX = step.x - x;
        deltaY = step.y - y;
        float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // The direction runs toward the current step from the x and y passed in, not from this.x.
        // A position exactly on the step, or more than twice the longest gap away, jumps onto the
        // step and sets walkedDistance to that step's length.
        if (dist <= 0 || dist > maxStepLength * 2) {
            this.x = step.x;
            this.y = step.y;
            walkedDistance = step.length;
        } else {
            float moveX = deltaX / dist;
            float moveY = deltaY / dist;
            // The move covers vel1 along the unit vector, and this distance is not limited to the
            // gap left before the step.
            this.x = x + moveX * vel1;
            this.y = y + moveY * vel1;
        }
        
        terrainDna = step.dna;

        stepCount ++;
        // After MAX_STEPS calls the route stops; the new position is kept and the movement flags
        // are reset.
        if (stepCount >= MAX_STEPS) {
            movementDetected = false;
            moveThresholdCount = 0;
            Ge.log.v("PATH stopped max steps to " + this.x + ":" + this.y + " from "  + x + ":" + y);
            return false;
        }
        
        // The multiplier set here applies from the next call, since vel was computed above.
        // Density 30 gives 0.7, density 95 is raised to the 0.1 floor, and density 100 or more
        // gives 1.25.
        if (fastMove) {
            speedMultiplier = 1f;
        } else {
            speedMultiplier = (100 - step.dna.density) / 100f;
            if (step.dna.density >= 100) {
                speedMultiplier = 1.25f;
            }
            if (speedMultiplier < 0.1f) speedMultiplier = 0.1f;
        }

        return true;
    }
    
    public void step(float x, float y, Dna dna, Node node) {
        // The array grows by 32 slots at a time, and Step objects are reused across routes, so the
        // fields set below overwrite earlier values.
        if (steps == null) {
            steps = new Step[32];
        } else if (count >= steps.length) {
            Step[] temp = new Step[steps.length + 32];
            System.arraycopy(steps, 0, temp, 0, steps.length);
            steps = temp;
        }
        
        Step step = steps[count];
        if (step == null) {
            step = new Step();
            steps[count] = step;
        }
        
        step.x = x;
        step.y = y;
        step.dna = dna;
        step.node = node;
        step.length = 0;
        // The first step added to a route is its destination.
        if (count == 0) {
            finalDestinationX = step.x;
            finalDestinationY = step.y;
        }

        count ++;
    }
    
    public void step(Node node) {
        step(node.x, node.y, node.dna, node);
    }
    
    public void step(Step step) {
        step(step.x, step.y, step.dna, step.node);
    }
    
    public void toMotionState(MotionState motionState) {
        motionState.speed = speed;
        motionState.count = 0;
        // Only steps below count are copied, so once move has run, the current step and those
        // already passed are left out.
        for (int i = 0; i < count; i++) {
            motionState.add(steps[i]);
        }
    }
}
