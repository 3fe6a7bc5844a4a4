/*
 * Holds a growable array of path steps in which only the first count entries are valid. Step
 * objects are kept for reuse, so clear and copy reset count without discarding them.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.pathfind.Step;

public class MotionState extends Identifiable {

    public int count;
    public float speed;
    public int dnaId;
    public Step[] steps;

    public MotionState() {

    }

    public MotionState(int id) {
        this.id = id;
    }

    /**
     * Resets target's count and re-adds each valid source step, so target reuses its own Step
     * objects and never shares them with the source.
     */
    public static MotionState copy(MotionState source, MotionState target) {
        if (target == null) target = new MotionState(source.id);

        target.id = source.id;
        target.dnaId = source.dnaId;
        target.speed = source.speed;

        target.count = 0;
        for (int i = 0; i < source.count; i++) {
            target.add(source.steps[i]);
        }
        return target;
    }

    /**
     * Allocates 8 entries first and grows by 8 when full (8 to 16 to 24). It copies the given
     * step's values into a reused or new Step object rather than storing the reference.
     */
    public void add(Step step) {

        if (steps == null) {
            steps = new Step[8];
        } else if (count >= steps.length) {

            Step[] newSteps = new Step[steps.length + 8];
            System.arraycopy(steps, 0, newSteps, 0, steps.length);
            steps = newSteps;
        }

        Step aStep = steps[count];
        if (aStep == null) {
            aStep = new Step();
            steps[count] = aStep;
        }

        aStep.copy(step);

        count++;
    }

    /**
     * Leaves the array and its Step objects in place for later add calls to reuse.
     */
    public void clear() {
        count = 0;
    }
}
