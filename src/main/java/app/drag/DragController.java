package app.drag;

import game.GameManager;
import game.entities.GameEntity;
import math.Vector2;
import ui.Element;

/** Tracks the active drag gesture and the drop target currently under the cursor. */
public class DragController {

    public DragSource source;
    public DropTarget target;
    public DragMode mode = DragMode.NONE;
    public final Vector2 offset = new Vector2();

    /** Clears the drag gesture. */
    public void reset() {
        // Reset does nothing when no gesture is active, so the overlay is refreshed only on a real
        // change.
        if (this.source == null) return;
        this.source = null;
        this.target = null;
        this.mode = DragMode.NONE;
        GameManager.uiManager.overlay.refresh();
    }

    /** Starts a new drag gesture from {@code source} in {@code mode}. */
    public void begin(DragSource source, DragMode mode) {
        this.source = source;
        this.mode = mode;
    }

    /** Updates the current target under the cursor at {@code (x, y)}. */
    public void hover(Element area, float x, float y) {
        // Target and offset are set only when the element is a DropTarget that accepts the source
        // at this point. Otherwise the target is cleared but the offset keeps the last accepted
        // position.
        if (area instanceof DropTarget dt && dt.accepts(source, x, y)) {
            this.target   = dt;
            this.offset.set(x, y);
        } else {
            this.target = null;
        }
    }

    /** Returns the action for the current drop, or null if no valid action is available. */
    public GameEntity resolveAction() {
        // An action is returned only when there is a source and the hovered target is enabled.
        if (source == null || target == null) return null;
        if (target.isEnabled()) return source.getAction();
        return null;
    }

    /** Commits the drop if a target is hovered, then reset. */
    public void drop() {
        // Commit uses the offset from the last accepted hover, not the cursor position at the
        // moment of the drop.
        if (source == null) return;
        if (target != null)
            target.commit(source, offset.x, offset.y, mode);

        this.source = null;
        this.target = null;
        this.mode   = DragMode.NONE;
        GameManager.uiManager.overlay.refresh();
    }

}
