/*
 * Spatial index over a square area of entities, built on a QuadTreeNode root. update keeps each
 * entity's quadTreeNode link current, and query collects entities from leaves near a point. reset
 * drops all contents by building a new root.
 */
package com.pridanix.core.math;

import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.entity.AbstractEntityArray;

public class QuadTree {
    
    private QuadTreeNode root;
    private final int size;
    
    /**
     * Creates a square quadtree: x = 0, y = 0, width = size, height = size, with a maximum
     * depth 4.
     */
    public QuadTree(final int size) {
        this.size = size;
        reset();
    }
    
    public void query(final int x, final int y, final float radius, AbstractEntityArray entities) {
        root.query(x, y, radius, entities);
    }
    
    public void reset() {
        root = new QuadTreeNode(this, 0, size, 0, 0);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        root.toString(sb);
        return sb.toString();
    }
    
    /**
     * @param addIfMissing add entity if it's missing
     */
    public void update(AbstractEntity entity, boolean addIfMissing) {
        // An entity that has left its node's square is only unlinked here; it goes back into the
        // tree on a later call with addIfMissing set.
        if (entity.quadTreeNode != null) {
            if (!entity.quadTreeNode.isInside(entity)) {
                entity.quadTreeNode.remove(entity);
                entity.quadTreeNode = null;
            }
        } else if (addIfMissing) {
            root.add(entity);
        }
    }
}
