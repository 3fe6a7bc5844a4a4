/*
 * Grid cell for path finding that holds search bookkeeping and the DNA that decides how the cell
 * is treated. Its effective dna follows a fixed priority: a collider entity, then a ground entity,
 * then the terrain DNA given at construction. setCollider and setGround recompute it on each call.
 * compareTo orders cells with cost weighted by 0.1, while compareToWithCost weighs cost fully.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;

public class Node implements Comparable<Node> {
    public int openIteration;
    public int closeIteration;
    public byte depth;
    public Node parent;
    public float cost;
    public float heuristic;
    public final short x;
    public final short y;
    public final Dna terrainDna;
    public Dna dna;
    private AbstractEntity collider;
    private AbstractEntity ground;
    
    public Node(int x, int y, Dna dna) {
        // Coordinates are narrowed to short, so values beyond 32767 wrap.
        this.x = (short) x;
        this.y = (short) y;
        this.terrainDna = dna;
        this.dna = terrainDna;
        this.collider = null;
    }
    
    private void updateDna() {
        // collider has priority over ground, ground over terrain
        if (collider != null) {
            dna = collider.dnaState.dna;
        } else if (ground != null) {
            dna = ground.dnaState.dna;
        } else {
            dna = terrainDna;
        }
    }

    @Override
    public int compareTo(Node other) {
        // Heuristic 10 with cost 20 scores 12 here but 30 in compareToWithCost.
        float valueThis = this.heuristic + this.cost * 0.1f;
        float valueOther = other.heuristic + other.cost * 0.1f;
        return valueThis < valueOther ? -1 : valueThis > valueOther ? 1 : 0;
    }
    
    public int compareToWithCost(Node other) {
        float valueThis = this.heuristic + this.cost;
        float valueOther = other.heuristic + other.cost;
        return valueThis < valueOther ? -1 : valueThis > valueOther ? 1 : 0;
    }
    
    public boolean contains(AbstractEntity entity) {
        // With a null argument this is true whenever either slot is empty.
        return ground == entity || collider == entity;
    }
    
    public AbstractEntity getCollider() {
        return collider;
    }
    
    public AbstractEntity getGround() {
        return ground;
    }
    
    public boolean isCollider(AbstractEntity entity) {
        return collider == entity;
    }
    
    public boolean isGround(AbstractEntity entity) {
        return ground == entity;
    }
    
    public void setCollider(AbstractEntity entity) {
        this.collider = entity;
        updateDna();
    }
    
    public void setGround(AbstractEntity entity) {
        this.ground = entity;
        updateDna();
    }

    public int setParent(Node parent) {
        // depth is a byte, so chains longer than 127 nodes wrap to negative values.
        depth = (byte) (parent.depth + 1);
        this.parent = parent;
        return depth;
    }
}
