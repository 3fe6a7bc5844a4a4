/*
 * One square cell of the quadtree. Every node below MAX_DEPTH builds its four children in its
 * constructor, so the full tree of 341 nodes exists from the start. A node keeps entities in its
 * own list until the list reaches MAX_ITEMS, then marks itself subdivided and passes them to its
 * children. add and query branch on the subdivided flag, and each stored entity points back at its
 * leaf through quadTreeNode.
 */
package com.pridanix.core.math;

import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.entity.AbstractEntityArray;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class QuadTreeNode {
    
    static final int MAX_DEPTH = 4;
    static final int MAX_ITEMS = 50;
    public final QuadTree tree;
    private int depth;
    private int size;
    private int halfSize;
    private int originX;
    private int originY;
    private final ArrayList<AbstractEntity> items;
    /**
     * The first index picks the x half and the second the y half, each 0 for the lower half and 1
     * for the upper.
     */
    private QuadTreeNode[][] nodes;
    private boolean subdivided;
    
    protected QuadTreeNode(QuadTree tree, int depth, int size, int originX, int originY) {
        this.tree = tree;
        this.depth = depth;
        this.size = size;
        // Halving rounds up, so two children always cover an odd size: size 1000 gives children of
        // 500, 250, 125 and then 63.
        halfSize = (size + 1) / 2;
        this.originX = originX;
        this.originY = originY;
        items = new ArrayList<AbstractEntity>();
        nodes = new QuadTreeNode[2][2];
        subdivided = false;
        
        // do not go deeper than MAX_DEPTH
        if (depth < MAX_DEPTH) {
            int nextDepth = depth + 1;
            nodes[0][0] = new QuadTreeNode(tree, nextDepth, halfSize, originX, originY);
            nodes[0][1] = new QuadTreeNode(tree, nextDepth, halfSize, originX, originY + halfSize);
            nodes[1][0] = new QuadTreeNode(tree, nextDepth, halfSize, originX + halfSize, originY);
            nodes[1][1] = new QuadTreeNode(tree, nextDepth, halfSize, originX + halfSize, originY + halfSize);
        }
    }
    
    /**
     * subdivided is set first so that each add routes to a child instead of back into items; the
     * caller clears items afterwards, and re-adding sets each moved item's quadTreeNode to its new
     * leaf.
     */
    private void subdivide() {
        subdivided = true;
        final int size = items.size();
        for (int i = 0; i < size; i ++) {
            add(items.get(i));
        }
    }
    
    protected void add(AbstractEntity item) {
        if (subdivided) {
            // The child index is the offset divided by halfSize: with origin 0 and halfSize 500,
            // posX 730 gives 1 and posX 1000 gives 2, which is rejected.
            final int x = (item.posX - originX) / halfSize;
            final int y = (item.posY - originY) / halfSize;
            if (x > 1 || y > 1 || x < 0 || y < 0) {
                Ge.log.e("Cannot add " + item + " to quadtree: "
                    + originX + ":" + originY + " @ " + item.posX + ":" + item.posY + " depth:" + depth
                    + " halfSize:" + halfSize +  " (" + x + ":" + y + ")");
                // A rejected item ends with no node, so QuadTree.update adds it again from the
                // root when called with addIfMissing.
                item.quadTreeNode = null;
                return;
            }
            QuadTreeNode quadTree = nodes[x][y];
            quadTree.add(item);
        } else {
            items.add(item);
            // The item that reaches MAX_ITEMS moves into the children with the rest, while a node
            // at MAX_DEPTH keeps growing its list without limit.
            if (items.size() >= MAX_ITEMS && depth < MAX_DEPTH) {
                subdivide();
                items.clear();
            } else {
                item.quadTreeNode = this;
            }
        }
    }
    
    public boolean isInside(AbstractEntity entity) {
        // Bounds are half-open: a node with origin 0 and size 500 holds positions 0 to 499.
        return entity.posX >= originX && entity.posX < originX + size
            && entity.posY >= originY && entity.posY < originY + size;
    }
    
    protected void query(int x, int y, float radius, AbstractEntityArray entities) {
        if (subdivided) {
            for (int x2 = 0; x2 < 2; x2 ++) {
                for (int y2 = 0; y2 < 2; y2 ++) {
                    QuadTreeNode quadTree = nodes[x2][y2];
                    // A child is searched when the square of side 2 * radius around the point
                    // overlaps it, so a point at 480 with radius 30 reaches the child that starts
                    // at 500.
                    if (quadTree != null
                        && !(x + radius < quadTree.originX)
                        && !(y + radius < quadTree.originY)
                        && !(x - radius > quadTree.originX + halfSize)
                        && !(y - radius > quadTree.originY + halfSize)
                    ) {
                        quadTree.query(x, y, radius, entities);
                    }
                }
            }
        } else {
            // Leaves return every stored item with no distance check, so callers get candidates
            // rather than exact matches.
            final int size = items.size();
            for (int i = 0; i < size; i ++) {
                AbstractEntity item = items.get(i);
                entities.add(item);
            }
        }
    }
    
    public void remove(AbstractEntity entity) {
        // Only this node's own list is touched; it is called on the leaf that the entity points
        // to.
        items.remove(entity);
        
        if (subdivided && items.isEmpty()) {
            subdivided = false;
        }
    }
    
    public void toString(StringBuilder sb) {
        // Indents one space per depth level and lists the children only when subdivided, going
        // through y before x.
        for (int i = 0; i < depth; i ++) sb.append(" ");
        sb.append(depth + "> " + originX + ":" + originY + " size:" + size + " items:" + items.size());
        sb.append("\n");
        if (subdivided) {
            for (int y = 0; y < 2; y ++) {
                for (int x = 0; x < 2; x ++) {
                    QuadTreeNode quadTree = nodes[x][y];
                    if (quadTree != null) quadTree.toString(sb);
                }
            }
        }
    }
}
