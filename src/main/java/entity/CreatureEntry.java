/*
 * Pairs a creature with the bounds state and cargo environment it belongs to, as a Tween built on
 * that same bounds state, and starts out active.
 */
package entity;

import app.geometry.Tween;
import app.model2.Cargo;
import app.state.BoundsState;

public class CreatureEntry extends Tween {
    public boolean active;
    public final BoundsState sensor;
    public final Cargo environment;
    public final Creature creature;

    public CreatureEntry(BoundsState sensor, Cargo environment, Creature creature) {
        super(sensor);
        this.sensor = sensor;
        this.environment = environment;
        this.creature = creature;
        this.active = true;
    }
}
