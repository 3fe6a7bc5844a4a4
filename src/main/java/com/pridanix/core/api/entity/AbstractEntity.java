/*
 * Base entity that owns its dna, char, position, life and pick state objects, plus a motion state.
 * Each setter stores a state, stamps it with the entity's id and sets its bit in both states and
 * modifiedStates: 1 is dna, 2 char, 4 position, 8 motion, 16 life and 32 pick. The owning
 * collection reads states to decide activation, then calls applyStates followed by
 * clearModifiedStates. reset refills the four required states for a fresh entity.
 */
package com.pridanix.core.api.entity;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.math.QuadTreeNode;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.Path;

public abstract class AbstractEntity extends Identifiable {

    /**
     * Set by the owning collection: created means in use rather than queued for reuse, and active
     * means the required states were present at activation.
     */
    public boolean active = false;
    public boolean created = false;

    public CharState charState;
    public DnaState dnaState;
    public LifeState lifeState;
    protected MotionState motionState;
    public Node pathfindNode;
    public PickState pickState;
    public PositionState positionState;
    public QuadTreeNode quadTreeNode;
    public Path path;

    public int posX;
    public int posY;

    /**
     * Flags set since the last clearStates or reset; modifiedStates holds only those set since the
     * last clearModifiedStates.
     */
    public int states;
    protected int modifiedStates;

    private void setModified(int flag) {
        states |= flag;
        modifiedStates |= flag;
    }

    protected abstract void activated();

    protected abstract void applyStates();

    public void clearModifiedStates() {
        modifiedStates = 0;
    }

    public void clearStates() {
        modifiedStates = 0;
        states = 0;
    }

    protected abstract void deactivated();

    public boolean hasState(int state) {
        // Every bit of the mask must be set: hasState(53) is true for states 55 but false for 37,
        // which lacks 16.
        return (states & state) == state;
    }

    protected abstract void init();

    protected abstract void loading();

    public void reset(Dna data, int x, int y, int orientation, int health, int stamina) {
        // Both masks are zeroed first, so afterwards only flags 1, 4, 16 and 32 are set; the char
        // flag stays clear because charState is dropped, and motionState is left as it was.
        states = 0;
        modifiedStates = 0;
        posX = x;
        posY = y;

        if (dnaState == null) {
            dnaState = new DnaState();

            setDnaState(dnaState);
        }

        setModified(1);

        dnaState.dna = data;

        if (positionState == null) {
            positionState = new PositionState();

            setPositionState(positionState);
        }

        setModified(4);

        positionState.x = x;
        positionState.y = y;
        positionState.rotation = orientation;

        if (lifeState == null) {
            lifeState = new LifeState();

            setLifeState(lifeState);
        }

        setModified(16);

        // Narrowed to short, so values outside -32768 to 32767 wrap.
        lifeState.health = (short) health;
        lifeState.stamina = (short) stamina;
        lifeState.container = 0;

        if (pickState == null) {
            pickState = new PickState();

            setPickState(pickState);
        }

        setModified(32);

        // Every reset returns the pick state to the same start values: unequipped, slot -1 and no
        // parent.
        pickState.equipped = 0;
        pickState.slot = -1;
        pickState.removeParent();
        charState = null;
    }

    public void setCharState(CharState state) {
        setModified(2);

        // The result of copy becomes the field, and the id is then overwritten, so the stored
        // state carries this entity's id whatever the source held.
        charState = CharState.copy(state, charState);
        charState.id = id;
    }

    public void setDnaState(DnaState state) {
        setModified(1);

        dnaState = DnaState.copy(state, dnaState);
        dnaState.id = id;
    }

    public void setId(int id) {
        // Re-stamps the dna, char, position, life and pick states. motionState keeps the id set in
        // setMotionState, and AbstractEntities writes id directly without calling this.
        super.id = id;

        if (dnaState != null) {
            dnaState.id = id;
        }

        if (charState != null) {
            charState.id = id;
        }

        if (positionState != null) {
            positionState.id = id;
        }

        if (lifeState != null) {
            lifeState.id = id;
        }

        if (pickState != null) {
            pickState.id = id;
        }
    }

    public void setLifeState(LifeState state) {
        setModified(16);

        lifeState = LifeState.copy(state, lifeState);
        lifeState.id = id;
    }

    public void setMotionState(MotionState motionState) {
        setModified(8);

        // Keeps the caller's object itself rather than a copy, and rewrites that object's id.
        this.motionState = motionState;
        this.motionState.id = id;
    }

    public void setPickState(PickState state) {
        setModified(32);

        pickState = PickState.copy(state, pickState);
        pickState.id = id;
    }

    public void setPositionState(PositionState state) {
        setModified(4);

        positionState = PositionState.copy(state, positionState);
        positionState.id = id;
    }

    protected abstract void update(float delta);
}
