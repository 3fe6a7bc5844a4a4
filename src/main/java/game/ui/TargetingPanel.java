/*
 * Turns pointer drags into aiming and target selection. Each frame, A updates the aim angle and
 * projects aimVector out from cachedWorld's position by a fraction of half the view range,
 * publishing it as GameManager.pendingEvent. Every 0.2 seconds during a drag it also re-picks the
 * nearest reachable target into GameManager.previousWorld. Touch down picks a target within half
 * the view range. Touch up calls selectTarget on whatever previousWorld holds at that moment,
 * which performs a SupportAction from the controlled unit or the player.
 */
package game.ui;

import app.action.SupportAction;
import app.action.UnitAction;
import app.render.UiAssets;
import app.ui2.PointerFollower;
import game.GameManager;
import game.entities.GameEntity;
import game.entity.EntityPool;
import game.flags.GroupFlags;
import java.util.List;

public class TargetingPanel extends PointerFollower {
    private final LineOfSightFilter lineOfSight;
    private final RangeFilter rangeFilter;
    /**
     * The same instance serves as the centre for range queries and is handed out as pendingEvent,
     * so it is updated in place every frame.
     */
    private final h1.k_2 aimVector = new h1.k_2();
    private float aimDistance;
    private float attackTimer;

    public TargetingPanel() {
        super(150f, UiAssets.targetIcon);
        lineOfSight = new LineOfSightFilter();
        rangeFilter = new RangeFilter();
        getTouchArea().D(new o1.a_2() {
            @Override
            public void h(l1.f_2 event, float x, float y, int pointer, int button) {
                // Touch down searches half the view range around aimVector, while drag updates
                // search a radius of 1.
                GameEntity newTarget = findTargetInRange(GameManager.cachedWorld.definition.viewRange * 0.5f);
                if (newTarget != GameManager.previousWorld) {
                    y0.i_2.d.f(y0.k_2.c_2.LIGHT);
                }
                GameManager.previousWorld = newTarget;
            }

            @Override
            public void j(l1.f_2 event, float x, float y, int pointer, int button) {
                // The release runs selection on whatever target is current at that moment.
                selectTarget(GameManager.previousWorld);
            }
        });
    }

    private void selectTarget(GameEntity target) {
        // Returns before any effect or cooldown when the current target is not valid.
        if (!GameEntity.isValid(target)) return;
        GameEntity shooter = GameManager.cachedWorld.getControlled();
        GameEntity player = GameManager.cachedWorld;
        UnitAction action = null;
        if (target != null) {
            // The controlled unit is preferred when it can reach the target. Otherwise the player
            // entity is used, and shooter becomes the player even when it cannot reach either, so
            // the effect below still plays.
            if (shooter != null && shooter.canReach(target)) {
                action = new SupportAction(target, shooter, 0);
            } else {
                if (player.canReach(target)) {
                    action = new SupportAction(target, player, 0);
                }
                shooter = player;
            }
            if (action != null) action.perform();
        } else {
            if (shooter == null)
                shooter = player;
        }
        GameManager.effects.play(shooter, (byte) 37);
        // Starts a 0.2 cooldown only when none is running, so an active cooldown is never reset
        // here.
        if (GameManager.cachedWorld.fireCooldown <= 0) {
            GameManager.cachedWorld.fireCooldown = .2f;
        }
        if (action != null) {
            y0.i_2.d.f(y0.k_2.c_2.MEDIUM);
        }
    }

    private boolean canTarget(GameEntity candidate) {
        return getActingUnit().canReach(candidate);
    }

    private GameEntity getActingUnit() {
        GameEntity actingUnit = GameManager.cachedWorld.getControlled();
        if (actingUnit == null) {
            actingUnit = GameManager.cachedWorld;
        }
        return actingUnit;
    }

    /**
     * Returns the closest friendly candidate if there is one, at any distance. Otherwise it
     * returns the closest non-friendly candidate within the acting unit's attackRange. For
     * example, a friendly 200 away is chosen over an enemy 5 away.
     */
    private GameEntity pickNearestTarget(List<GameEntity> result) {
        float nearestDistance = Float.MAX_VALUE;
        float actingUnitRange = getActingUnit().attackRange;
        float nearestFriendly = Float.MAX_VALUE;
        GameEntity nearestTarget = null;
        GameEntity nearestFriendlyFirst = null;
        for (GameEntity other : result) {
            if (!canTarget(other)) {
                continue;
            }
            // Candidates whose definition flags include 8192 go into the friendly branch.
            boolean isFriendly = GroupFlags.has(other.definition.flags, 8192);
            float distance = other.position.l(aimVector);
            if (isFriendly) {
                if (distance < nearestFriendly) {
                    nearestFriendlyFirst = other;
                    nearestFriendly = distance;
                }
            } else if (distance < nearestDistance) {
                // Non-friendly candidates outside attackRange are ignored even if they are the
                // closest.
                if (distance < actingUnitRange) {
                    nearestTarget = other;
                    nearestDistance = distance;
                }
            }
        }
        if (nearestFriendlyFirst != null) {
            return nearestFriendlyFirst;
        }
        return nearestTarget;
    }

    private GameEntity findTargetInRange(float radius) {
        rangeFilter.configure(aimVector, radius);
        List<GameEntity> result = GameManager.currentGame.entities.query(rangeFilter);
        return pickNearestTarget(result);
    }

    @Override
    public void A(float dt) {
        super.A(dt);
        // Cleared at the start of every frame and set again only while dragging, so ItemPanel sees
        // it non-null only during an active drag.
        GameManager.pendingEvent = null;
        if (!GameEntity.isValid(GameManager.cachedWorld)) {
            return;
        }
        // Requires controls enabled, a cachedWorld able to act, no overlay, no selected entity,
        // and a game not yet started.
        boolean showOnTouch = GameManager.gameLoop.controlsEnabled && GameManager.cachedWorld.canAct() &&
                GameManager.overlay.current == null && GameManager.selectedEntity == null && !GameManager.isGameStarted;
        K0(showOnTouch);
        if (!j0()) {
            return;
        }
        // When arrowRotation.n() is at or below 0.001, the previous aimAngle is kept.
        if (arrowRotation.n() > 0.001f) {
            GameManager.cachedWorld.aimAngle = arrowRotation.g();
        }

        float actingRadius = GameManager.cachedWorld.definition.viewRange * 0.5f;
        if (isDragging()) {
            // arrowRotation.m() is scaled by half the view range. For example, 0.5 with a
            // viewRange of 400 gives 100.
            aimDistance = arrowRotation.m() * actingRadius;
            aimVector.v(aimDistance, 0f).s(GameManager.cachedWorld.aimAngle).c(GameManager.cachedWorld.position);
            GameManager.pendingEvent = aimVector;
            attackTimer -= dt;
            // The timer only runs down during drags, so time left over carries from one drag into
            // the next.
            if (attackTimer < 0 && isDragging()) {
                attackTimer = 0.2f;
                GameEntity newTarget = findTargetInRange(1f);
                if (newTarget != null && GameManager.previousWorld != newTarget) {
                    y0.i_2.d.f(y0.k_2.c_2.LIGHT);
                }
                GameManager.previousWorld = newTarget;
            }
        } else {
            // Without a drag, the aim collapses onto cachedWorld's own position.
            aimDistance = actingRadius;
            aimVector.d(GameManager.cachedWorld.position);
        }
    }

    /**
     * Accepts targetable, non-hidden entities other than cachedWorld whose
     * position-to-lastPosition segment, lifted to heights 0 and 1, passes h1.e_2.a with circle,
     * and whose resulting circle point lies within radius of the start point.
     */
    private static class LineOfSightFilter implements EntityPool.Filter<GameEntity> {
        final i1.a_2 circle = new i1.a_2();
        final h1.l_2 startPoint = new h1.l_2();
        final h1.l_2 endPoint = new h1.l_2();
        float radius;

        @Override
        public boolean matches(GameEntity entity) {
            if (!entity.isTargetable()) {
                return false;
            }
            if (entity.owner.isHidden()) {
                return false;
            }
            if (entity == GameManager.cachedWorld) {
                return false;
            }
            startPoint.r(entity.position.m, 0f, entity.position.n);
            endPoint.r(entity.lastPosition.m, 1f, entity.lastPosition.n);

            if (!h1.e_2.a(circle, startPoint, endPoint)) {
                return false;
            }

            return circle.m.k(startPoint) <= radius;
        }
    }

    /**
     * Accepts active, defined, targetable, non-hidden entities other than cachedWorld whose
     * origin.l value is within radius squared. For example, radius 3 accepts values up to 9.
     */
    private static class RangeFilter implements EntityPool.Filter<GameEntity> {
        final h1.k_2 origin = new h1.k_2();
        float radius;

        @Override
        public boolean matches(GameEntity entity) {
            if (!entity.active) {
                return false;
            }
            if (entity.definition == null) {
                return false;
            }
            if (!entity.isTargetable()) {
                return false;
            }
            if (entity.owner.isHidden()) {
                return false;
            }
            if (entity == GameManager.cachedWorld) {
                return false;
            }
            float dist2 = origin.l(entity.position);
            return dist2 <= radius * radius;
        }

        /**
         * Must be called before each query, since matches reads both radius and origin.
         */
        public void configure(h1.k_2 center, float rad) {
            radius = rad;
            origin.d(center);
        }
    }
}
