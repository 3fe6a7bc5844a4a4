/*
 * Base for pooled entities. Each entity carries a fixed set of state objects that all hold its id,
 * taken from the inherited species field, which the pool sets to the entity's array index. init
 * readies an entity by clearing subclass state, stamping the id into each state, resetting them,
 * and setting position, health and stamina before onSpawn runs. resetStates and setStateIds
 * restore the states and ids of an entity that already has an id.
 */
package game.entity;

import app.geometry.QuadTreeNode;
import app.model2.Character;
import app.pathing.PathNode;
import app.pathing.PathRoute;
import app.state.ActionState;
import app.state.AppearanceState;
import app.state.CharState;
import app.state.DnaState;
import app.state.LifeState;
import app.state.PickState;
import app.state.PositionState;
import genetics.Dna;

public abstract class Entity extends Dna {
    public boolean active = false;
    public final DnaState ownerInfo = new DnaState();
    public QuadTreeNode image;
    public PathNode effect;
    public PathRoute model;
    public final PositionState position = new PositionState();
    public final LifeState shape = new LifeState();
    public final PickState link = new PickState();
    public final CharState timers = new CharState();
    public final ActionState movement = new ActionState();
    public final AppearanceState behavior = new AppearanceState();

    protected abstract void clearState();

    protected abstract void onRelease();

    protected abstract void onSpawn();

    public int getRoundedX() {
        return Math.round(this.position.x);
    }

    public int getRoundedY() {
        return Math.round(this.position.y);
    }

    public boolean isWithin(float x, float y, float radius) {
        // Below 2 the test uses the larger axis distance, rounded: radius 1 with offsets 1.4 and
        // 0.3 rounds 1.4 to 1 and passes. From 2 up it compares squared distance, so radius 3 with
        // offsets 2 and 2 gives 8 <= 9.
        if (radius < 2.0f) {
            return Math.round(Math.max(Math.abs(x - this.position.x), Math.abs(y - this.position.y))) <= radius;
        } else {
            return isWithinSquared(x, y, radius * radius);
        }
    }

    /**
     * radius here is already squared; passing an unsquared value shrinks the area tested.
     */
    public boolean isWithinSquared(float x, float y, float radius) {
        float deltaX = x - this.position.x;
        float deltaY = y - this.position.y;
        return (deltaX * deltaX) + (deltaY * deltaY) <= radius;
    }

    public void init(Character dna, float x, float y, float angle, float health, float stamina) {
        clearState();
        int id = this.species;
        // init throws on id -1, after clearState has already run.
        if (id == -1) {
            throw new IllegalStateException(this + " called init with id=-1");
        }
        this.active = true;
        this.ownerInfo.species = id;
        this.ownerInfo.dna = dna;
        this.position.species = id;
        this.position.reset();
        this.position.x = x;
        this.position.y = y;
        this.position.z = 0.0f;
        this.position.velX = 0.0f;
        this.position.velY = 0.0f;
        this.position.rotation = angle;
        this.position.speed = 0.0f;
        this.position.terrainDna = 0xFFFFFFFF;
        this.shape.species = id;
        this.shape.reset();
        // Health and stamina are truncated through int to short, so 12.7 becomes 12.
        this.shape.health = (short) ((int) health);
        this.shape.stamina = (short) ((int) stamina);
        this.link.species = id;
        this.link.reset();
        this.movement.species = id;
        this.movement.reset();
        this.timers.species = id;
        this.timers.reset();
        this.behavior.species = id;
        this.behavior.reset();
        onSpawn();
    }

    public float getX() {
        return this.position.x;
    }

    public float getY() {
        return this.position.y;
    }

    protected void resetStates() {
        int id = this.species;
        if (id == -1) {
            throw new IllegalStateException(this + " called resetStates with id=-1");
        }
        this.ownerInfo.species = id;
        // Unlike init, this also resets ownerInfo, and it leaves position and stats at their reset
        // values instead of setting them.
        this.ownerInfo.reset();
        this.position.reset();
        this.shape.reset();
        this.link.reset();
        this.movement.reset();
        this.timers.reset();
        this.behavior.reset();
        setStateIds();
    }

    public void setStateIds() {
        int id = this.species;
        if (id == -1) {
            throw new IllegalStateException(this + " called setStateIds before setting id");
        }
        this.ownerInfo.species = id;
        this.position.species = this.species;
        this.shape.species = this.species;
        this.link.species = this.species;
        this.movement.species = this.species;
        this.timers.species = this.species;
        this.behavior.species = this.species;
    }

    public abstract boolean affects(short[] sArr);
}
