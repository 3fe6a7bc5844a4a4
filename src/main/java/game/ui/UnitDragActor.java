/*
 * Turns a pointer drag into movement of the cached world unit and sends move targets through
 * GameManager.messageSender. Each frame, A first sets visibility from game state. If a drag has
 * just ended, it sends one closing message 18. While dragging, it builds an offset from
 * arrowRotation and sends message 20 toward a linked target entity, or message 18 for a free move.
 * moveMessage and lastSentPosition are reused across frames, and dragActive carries drag state
 * between frames.
 */
package game.ui;

import app.render.UiAssets;
import app.ui2.PointerFollower;
import game.GameManager;
import game.entities.GameEntity;
import input.TouchFeedback;
import net.NetMessage;

public class UnitDragActor extends PointerFollower {
    public final h1.k_2 dragOffset = new h1.k_2();
    private final NetMessage moveMessage = new NetMessage();
    private final h1.k_2 lastSentPosition = new h1.k_2();
    private boolean dragActive;

    public UnitDragActor() {
        super(150, UiAssets.moveIcon);
        I0(l1.i_2.childrenOnly);

        getRing().D(new o1.a_2() {
            @Override
            public void h(l1.f_2 event, float x, float y, int pointer, int button) {
                TouchFeedback.onRelease();
                GameManager.uiManager.viewController.onTouch(
                        GameManager.cachedWorld.position2.m, GameManager.cachedWorld.position2.n);
            }
        });
    }

    @Override
    public void A(float delta) {
        super.A(delta);
        if (GameManager.currentGame == null)
            return;

        // All six conditions must hold; a change in any of them is picked up on the next frame.
        K0(GameManager.gameLoop.running &&
                GameManager.inputController.cursorPos == null &&
                GameManager.activeScene == null &&
                GameEntity.hasDefinition(GameManager.cachedWorld) &&
                GameManager.cachedWorld.isMoving() &&
                !GameManager.isGameStarted);
        if (!j0())
            return;

        if (GameManager.activeScene != null)
            return;

        if (!isDragging()) {
            // dragActive shows that the last drag frame sent a target. This branch sends one final
            // message 18 and clears the flag, so it does not repeat on later idle frames.
            if (dragActive) {
                dragActive = false;
                // The closing target adds dragOffset once, while the drag branches below add it
                // twice.
                float tx_pos = moveMessage.x = GameManager.cachedWorld.position2.m + dragOffset.m;
                float ty_pos = moveMessage.y = GameManager.cachedWorld.position2.n + dragOffset.n;
                moveMessage.sessionId = GameManager.sessionId;
                this.lastSentPosition.v(tx_pos, ty_pos);
                GameManager.messageSender.send(18, moveMessage);
            }
            return;
        }

        GameEntity unit = GameManager.cachedWorld;

        if (unit == null || unit.fixture == null || !unit.isMoving() || unit.link.isLocked())
            return;

        if (unit.link.isAttached()) {
            // If the target entity is not in entityIndex, control falls through to the free-move
            // path below.
            GameEntity endGate = GameManager.currentGame.entityIndex.get(unit.link.targetId);

            if (endGate != null) {
                // Set while moving toward a linked target, and cleared again on the free-move
                // path.
                GameManager.isLoading = true;
                // This chain uses the constant 2.0f, where the free-move path uses the speed-based
                // distance.
                dragOffset.d(arrowRotation).r().a(2.0f);

                float tx_pos = moveMessage.x = endGate.position2.m + dragOffset.m * 2.0f;
                float ty_pos = moveMessage.y = endGate.position2.n + dragOffset.n * 2.0f;

                this.dragActive = true;
                // Sends only when k(tx_pos, ty_pos) exceeds 0.5, then stores the new target, so
                // frames with smaller changes send nothing.
                if (this.lastSentPosition.k(tx_pos, ty_pos) > 0.5f) {
                    this.lastSentPosition.v(moveMessage.x, moveMessage.y);
                    moveMessage.sessionId = GameManager.sessionId;
                    GameManager.messageSender.send(20, moveMessage);
                }
                return;
            }
        }

        GameManager.isLoading = false;
        // The step grows with speed, e.g. a speed of 100 gives 0.22.
        float distance = unit.stats.speed * 0.0022f;
        dragOffset.d(arrowRotation).r().a(distance);

        unit.fixture.getBody().a(dragOffset.m, dragOffset.n, unit.position2.m, unit.position2.n, true);

        // The sent target lies two offsets ahead of the unit.
        float tx_pos = moveMessage.x = unit.position2.m + dragOffset.m * 2.0f;
        float ty_pos = moveMessage.y = unit.position2.n + dragOffset.n * 2.0f;

        this.dragActive = true;

        if (this.lastSentPosition.k(tx_pos, ty_pos) > 0.5f) {
            this.lastSentPosition.v(moveMessage.x, moveMessage.y);
            moveMessage.sessionId = GameManager.sessionId;
            GameManager.messageSender.send(18, moveMessage);
        }
    }
}
