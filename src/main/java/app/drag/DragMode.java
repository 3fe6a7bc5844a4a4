/*
 * Kinds of drag gesture; NONE marks that no drag is active.
 */
package app.drag;

public enum DragMode {
    NONE,
    DROP,
    MOVE,
    CRAFT,
    CREATE
}
