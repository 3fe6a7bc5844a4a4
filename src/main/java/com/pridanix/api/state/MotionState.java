/*
 * Holds a speed and a list of path steps whose first count slots are live; add copies each step
 * into a Step kept in the array, so clear and copy reuse those objects and allocate only past the
 * largest size used so far.
 */
package com.pridanix.api.state;

import com.pridanix.api.Identifiable;
import com.pridanix.pathfind.Step;

public class MotionState extends Identifiable {
    public float speed;
    public Step[] steps;
    public int count;

    public static MotionState copy(MotionState source, MotionState pooled) {
        if (pooled == null) pooled = new MotionState();
        pooled.id = source.id;
        pooled.speed = source.speed;
        
        pooled.count = 0;
        for (int i = 0; i < source.count; i++) {
            pooled.add(source.steps[i]);
        }
        return pooled;
    }
    
    public void add(Step source) {
        if (steps == null) {
            steps = new Step[8];
        } else if (count >= steps.length) {
            // Grows eight slots at a time: the ninth step turns 8 slots into 16.
            Step[] copy = new Step[steps.length + 8];
            System.arraycopy(steps, 0, copy, 0, steps.length);
            steps = copy;
        } 
        Step pooled = steps[count];
        if (pooled == null) {
            pooled = new Step();
            steps[count] = pooled;
        }
        pooled.copy(source);
        count++;
    }
    
    public void clear() {
        count = 0;
    }
}
