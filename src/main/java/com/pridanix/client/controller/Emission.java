/*
 * Lets an entity repeat an effect for a limited time. apply stores the duration and this emission
 * on the entity, and update, called each frame, runs the effect at once and then every rate
 * seconds until the time runs out.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

public class Emission {

    public final float rate;
    public final float time;
    public final Effect effect;

    public Emission(float rate, float time, Effect effect) {
        this.rate = rate;
        this.time = time;
        this.effect = effect;
    }

    public void apply(Entity entity) {
        entity.emittingTime = time;
        entity.emittingRateTime = 0;
        entity.emitting = this;
    }

    public void update(Entity entity, float delta) {
        if (entity.emittingTime > 0) {
            entity.emittingTime -= delta;

            // A zero rate timer means the first update fires immediately; with rate 0.5 and time 2
            // the effect runs about four times.
            if (entity.emittingRateTime <= 0) {
                entity.emittingRateTime = rate;

                effect.execute(entity);
            } else {
                entity.emittingRateTime -= delta;
            }

            // Clearing emitting ends the emission once its time is used up.
            if (entity.emittingTime <= 0) {
                entity.emitting = null;
            }
        }
    }
}
