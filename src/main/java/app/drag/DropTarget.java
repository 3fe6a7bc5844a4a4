/*
 * Receives drops: tests acceptance at a point, then commits the drop.
 */
package app.drag;

public interface DropTarget {
    boolean isEnabled();
    boolean accepts(DragSource source, float x, float y);
    void commit  (DragSource source, float x, float y, DragMode mode);
}
