/*
 * Base for game entities that carry a set of optional state objects and a bit mask of which of
 * them are present. Each state type owns one bit (dna 1, char 2, position 4, motion 8, life 16,
 * pick 32). The setters record that bit in states, which persists, and in modifiedStates, which
 * the owning collection clears after applying states each frame. reset rebuilds the dna, position,
 * life and pick states for a new or reused entity, and setId keeps the id stamped on every state
 * in sync.
 */
package com.pridanix.api.entity;

import com.pridanix.api.Identifiable;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.MotionState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.state.PositionState;
import com.pridanix.math.QuadTreeNode;
import com.pridanix.pathfind.Node;
import com.pridanix.pathfind.Path;

public abstract class AbstractEntity extends Identifiable {

    public CharState charState;
    public DnaState dnaState;
    public LifeState lifeState;
    public MotionState motionState;
    public PickState pickState;
    public PositionState positionState;

    public boolean active = false;
    public boolean created = false;

    public Path path;
    public Node pathfindNode;
    public QuadTreeNode quadTreeNode;

    /**
     * Bit mask of the state objects set since the last clearStates or reset, which hasState tests.
     */
    public int states;
    /**
     * Bits changed since the last clearModifiedStates, protected so subclasses can see which
     * states changed.
     */
    protected int modifiedStates;
    public int posX;
    public int posY;

    private void setModified(int state) {
        states |= state;
        modifiedStates |= state;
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
        // Every requested bit must be set, so hasState(5) is false when only dna (1) is present.
        return (states & state) == state;
    }

    protected abstract void init();

    protected abstract void loading();

    public void reset(Dna dna, int x, int y, int rot, int health, int stamina) {
        // Wiping the masks first means states afterwards holds exactly 1 | 4 | 16 | 32 = 53, the
        // value activate checks for.
        states = 0;
        modifiedStates = 0;
        posX = x;
        posY = y;

        if (dnaState == null) {
            // The fresh object is passed as both source and current target, and the setter stamps
            // it with this entity's id.
            setDnaState(dnaState = new DnaState());
        }

        setModified(1);
        dnaState.dna = dna;

        if (positionState == null) {
            setPositionState(positionState = new PositionState());
        }

        setModified(4);
        positionState.x = x;
        positionState.y = y;
        positionState.rotation = rot;

        if (lifeState == null) {
            setLifeState(lifeState = new LifeState());
        }

        setModified(16);
        // Values are narrowed to short, so inputs beyond the short range wrap.
        lifeState.health = (short) health;
        lifeState.stamina = (short) stamina;
        lifeState.container = 0;

        if (pickState == null) {
            setPickState(pickState = new PickState());
        }

        setModified(32);
        pickState.equipped = 0;
        pickState.slot = -1;

        pickState.removeParent();
        // Char and motion state are dropped, and their bits were already cleared above, so a
        // reused entity carries none from its previous use.
        charState = null;
        motionState = null;
    }

    public void setCharState(CharState charState) {
        states |= 2;
        modifiedStates |= 2;
        // The result of copy replaces the field and receives this entity's id, so the state
        // reports its owner.
        this.charState = CharState.copy(charState, this.charState);
        this.charState.id = id;
    }

    public void setDnaState(DnaState dnaState) {
        states |= 1;
        modifiedStates |= 1;
        this.dnaState = DnaState.copy(dnaState, this.dnaState);
        this.dnaState.id = id;
    }

    public void setId(int newId) {
        // Every existing state object gets the new id too, keeping the states and the entity in
        // agreement.
        id = newId;

        if (dnaState != null) {
            dnaState.id = id;
        }

        if (charState != null) {
            charState.id = id;
        }

        if (positionState != null) {
            positionState.id = id;
        }

        if (motionState != null) {
            motionState.id = id;
        }

        if (lifeState != null) {
            lifeState.id = id;
        }

        if (pickState != null) {
            pickState.id = id;
        }
    }

    public void setLifeState(LifeState lifeState) {
        states |= 0x10;
        modifiedStates |= 0x10;
        this.lifeState = LifeState.copy(lifeState, this.lifeState);
        this.lifeState.id = id;
    }

    public void setMotionState(MotionState motionState) {
        states |= 8;
        modifiedStates |= 8;
        this.motionState = MotionState.copy(motionState, this.motionState);
        this.motionState.id = id;
    }

    public void setPickState(PickState pickState) {
        states |= 0x20;
        modifiedStates |= 0x20;
        this.pickState = PickState.copy(pickState, this.pickState);
        this.pickState.id = id;
    }

    public void setPositionState(PositionState positionState) {
        states |= 4;
        modifiedStates |= 4;
        this.positionState = PositionState.copy(positionState, this.positionState);
        this.positionState.id = id;
    }

    protected abstract void update(float delta);
}
