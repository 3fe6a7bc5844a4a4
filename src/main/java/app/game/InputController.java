/*
 * Turns touch input into selection and movement. Presses and drags are mapped to ground
 * coordinates through the scene's pick ray. Taps pick the nearest targetable entity through
 * TargetFinder. A double tap within 200 ms runs the first unit action for the target, while a
 * single tap inside the picker area waits for handleTapTimeout to resolve it. Selection lives in
 * the shared App fields target, pinned and focused, and resetSelection sends a move request
 * (message 20) when no pick succeeds and the joypad is off.
 */
package app.game;

import game.ui.HudScreen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

import app.action.ShootAction;
import app.action.UnitAction;
import command.NetMessage;
import core.App;
import game.entities.GameEntity;
import app.model2.Motion;
import genetics.Dna;

public class InputController {

    final Vector3 cursorPos = new Vector3();
    private final NetMessage pickBuffer = new NetMessage();
    private final Vector2 touchPos = new Vector2();
    public final TargetFinder pickers = new TargetFinder();
    /**
     * ownedFilter accepts targetable entities whose definition timers are running; enemyFilter
     * accepts targetable entities whose timers are not.
     */
    private final TargetFinder.TargetFilter ownedFilter = new TargetFinder.TargetFilter() {
        @Override
        public boolean accept(GameEntity ent) {
            return GameEntity.isTargetable(ent) && ent.definition.timers.isRunning();
        }
    };
    private final TargetFinder.TargetFilter enemyFilter = new TargetFinder.TargetFilter() {
        @Override
        public boolean accept(GameEntity ent) {
            return GameEntity.isTargetable(ent) && !ent.definition.timers.isRunning();
        }
    };
    private boolean pendingTap;
    /**
     * The clock starts at construction, so a tap within 200 ms of creating the controller counts
     * as a double tap.
     */
    private long lastTapTime = System.currentTimeMillis();

    /**
     * Runs after a failed or expired tap. The rounded touch point goes into the move message, then
     * the HUD mode, action bar and target panel are hidden and the pin is cleared.
     */
    private void resetSelection() {
        boolean foundOwned = pickOwnedTarget(); // may select an entity or not

        if (!App.settings.joyPad && !foundOwned && App.focused == null) {
            App.pendingMove = true;
            pickBuffer.x = Math.round(touchPos.x);
            pickBuffer.y = Math.round(touchPos.y);
            pickBuffer.id = App.characterId;
            App.client.send(20, pickBuffer);
            App.showMarker(pickBuffer.x, pickBuffer.y);
        }
        App.hud.setMode(HudScreen.Mode.NONE);
        App.hud.actionBar.setShown(false);
        App.pinned = null;
        App.hud.targetPanel.clear();
    }

    /**
     * Returns the player's first child only when its motion speedIndex equals the id of the Dna
     * found at the point; it returns null at any missing step.
     */
    public GameEntity pickEntity(float mouseX, float mouseY) {
        GameEntity player = App.player.getFirstChild();
        if (player == null) {
            return null;
        }
        Motion velocity = player.data.details.motion;
        if (velocity == null) {
            return null;
        }
        Dna speed = App.scene.definition.findAt(mouseX, mouseY);
        if (speed == null) {
            return null;
        }
        return velocity.speedIndex == speed.id ? player : null;
    }

    public void onPress(float screenX, float screenY) {
        if (App.scene == null) {
            return;
        }
        if (App.animation.actor != null) {
            return;
        }

        // Screen y is shifted 30 down before picking, and the hit's x and z become the touch
        // point.
        App.scene.screenToWorld(screenX, screenY + 30, cursorPos);
        this.onTouch(cursorPos.x, cursorPos.z);
    }

    public void onTouch(float screenX, float screenY) {
        touchPos.set(screenX, screenY);
        App.cursor.set(screenX, screenY);

        long touchedAt = System.currentTimeMillis();
        // Taps less than 200 ms apart count as double; taps at 1000 and 1150 ms give 150, which is
        // under 200.
        boolean doubleTap = (touchedAt - lastTapTime < 200);
        lastTapTime = touchedAt;

        GameEntity character = App.target;
        if (character == null) {
            resetSelection();
            return;
        }

        List<UnitAction> actions;
        if (doubleTap) {
            actions = UnitAction.buildActions(character);
            if (actions.isEmpty()) {
                resetSelection();
                return;
            }
            // When the first action is a ShootAction it is not run; the selection is reset
            // instead.
            if (actions.get(0) instanceof ShootAction) {
                resetSelection();
            } else {
                actions.get(0).runAt(screenX, screenY);
            }
            pendingTap = false;
        } else {
            // a single tap on a target is resolved later in handleTapTimeout
            if (pickers.isWithin(touchPos.x, touchPos.y)) {
                pendingTap = true;
            } else {
                resetSelection();
            }
        }
    }

    public void onDrag(float screenX, float screenY) {
        if (App.scene == null) {
            return;
        }
        if (App.animation.actor != null) {
            return;
        }

        App.scene.screenToWorld(screenX, screenY + 30, cursorPos);
        // Dragging retargets to the nearest entity passing ownedFilter and cancels any pending
        // tap.
        App.target = pickers.findNearest(cursorPos.x, cursorPos.z, 1, ownedFilter);
        pendingTap = false;
    }

    /**
     * Picks the nearest entity within 1 that passes enemyFilter. With none, the pin survives only
     * when it is the player, and the target falls back to pickEntity, returning false. Otherwise
     * it returns true only for negative stamina with positive power.
     */
    public boolean pickOwnedTarget() {
        GameEntity selectedEntity = pickers.findNearest(touchPos.x, touchPos.y, 1, enemyFilter);
        App.target = selectedEntity;
        if (selectedEntity == null) {
            if (App.player != App.pinned) {
                App.pinned = null;
            }
            App.hud.clearSelection();

            App.target = pickEntity(touchPos.x, touchPos.y);
            return false;
        }
        if (selectedEntity != App.pinned) {
            App.pinned = null;
        }

        if (App.target != App.focused) {
            App.refocus();
        }
        return App.target.definition.stamina < 0 && App.target.definition.power > 0;
    }

    /**
     * The picker is reset before searching again at the last touch point.
     */
    public void clearPick() {
        pickers.reset();
        App.target = pickers.findNearest(touchPos.x, touchPos.y, 1, enemyFilter);
    }

    /**
     * Resolves a pending single tap once more than 200 ms have passed without another tap, by
     * resetting the selection.
     */
    public void handleTapTimeout() {
        if (pendingTap && System.currentTimeMillis() > lastTapTime + 200L) {
            pendingTap = false;
            resetSelection();
        }
    }
}
