/*
 * A pooled, network-synced game entity. Each frame, update first applies any newer synced
 * definition, position and info versions. It then moves the entity in one of four ways: from its
 * parent while carried, by a Tween, by an EntityInterpolator, or from its Box2D body for the local
 * session's own entity. After moving, it advances animation time, cooldown and the optional
 * behavior. The setXData methods only copy incoming state into the sync objects; the copies take
 * effect on the next update. updateEffects sends queued events, removal and a per-call update
 * through GameManager.packetHandler. clearState returns every field to its default so the pool can
 * reuse the object.
 */
package game.entities;

import app.geometry.Tween;

import app.render.GameAssets;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

import data.DefinitionRegistry;

import effect.Behavior;
import effect.Effect;
import effect.EffectList;
import effect.EffectSource;

import game.GameManager;
import game.entity.Entity;
import game.entity.EntityContainer;

import gfx.Icon;

import h1.k_2;

import app.drag.DragSource;

import java.util.List;

import model.CargoUser;
import app.model2.Character;
import app.model2.Lane;

import net.Marker;
import net.PositionMessage;

import app.ui2.CharacterRenderer;

import app.state.ActionState;
import app.state.AppearanceState;
import app.state.BoundsState;
import app.state.DnaState;
import sync.InfoState;
import app.state.LifeState;
import app.state.PickState;
import app.state.PositionState;

import game.ui.CardActor;

import util.BitFlags;
import util.GroupUtils;

import world.WorldSnapshot;

public class GameEntity extends Entity implements DragSource {

    // --- Static fields ---
    public static float defaultDamping = 0.35f;

    /**
     * Null-safe: a null entity counts as having no definition.
     */
    public static boolean hasDefinition(GameEntity ent) {
        return ent == null ? false : ent.definition != null;
    }

    // --- Core state ---
    public final d1.b_2 tint = new d1.b_2(1, 1, 1, 1);
    /**
     * Main position; move it through setPosition so an attached physics body follows.
     */
    public final k_2 position2 = new k_2();
    public final k_2 size = new k_2(1, 1);
    public final k_2 scale = new k_2(1, 1);
    /**
     * Written only from the tween's position in updateFollowTarget.
     */
    private final k_2 prevPosition = new k_2();
    public final k_2 velocity = new k_2();
    public final EntityContainer<GameEntity> children = new EntityContainer<>();

    // --- Shape wrappers ---
    /** Tween that drives position and velocity while it is set. */
    private Tween shape2;

    /** Network position interpolator for multiplayer smoothing. */
    private EntityInterpolator lerpHelper;

    public GameEntity parent;
    public int rank;

    // --- References (cleared on reset) ---
    /** The definition of this entity. */
    public Character definition;

    /** Collision fixture from libGDX's Box2D physics system. */
    public Fixture fixture;

    /** Optional behavior; dropped once it reports completion. */
    public Behavior behavior2;

    /** Optional label view. */
    public CardActor labelView;

    /** Lazily created renderer for this entity. */
    private Icon motion;

    // --- Primitives ---
    public byte state;
    public float rotation;
    public float visualOffset = 0;
    public float animTime;
    public float rangeSq;
    public float visualX = 0;
    public float cooldown;
    public boolean blocked;
    public boolean isLagging;
    /**
     * Last link version applied by EntityPool.updateParent; when it equals link.version, that sync
     * is skipped.
     */
    public long routeTime;
    /**
     * Last applied versions of positionState, infoState and dnaState; a state is reapplied only
     * when its version is strictly greater.
     */
    private long positionTime;
    private long stateTime;
    private long definitionTime;
    public boolean needsReset;

    // --- Effect system ---
    private EffectList effectList;

    public boolean removed = false;
    /**
     * Event type waiting to be sent by updateEffects; 0 means none, and a newer event overwrites
     * an unsent one.
     */
    private byte pendingEvent = 0;
    public boolean pendingRemoval;

    private void updateFollowTarget(float wt) {
        // Phase 1: guard checks
        if (GameManager.activeScene == this) return;
        // Entities other than the session's own, and every entity while loading, are driven by the
        // tween when one is set, otherwise by the interpolator; neither moves them if both are
        // null.
        if ((id != GameManager.sessionId) || GameManager.isLoading) {
            if (shape2 != null) {
                if (shape2.update(wt)) {
                    prevPosition.d(shape2.position);
                    velocity.d(shape2.scaleVec);
                    setPosition(shape2.tempVec.m, shape2.tempVec.n);
                }
            } else if (lerpHelper != null) {
                lerpHelper.advance(this, wt);
            }
            return;
        }
        // The own entity follows its physics body: position2 copies the body's position, and
        // velocity copies body.e() passed through a(0.02f).
        if (fixture == null) return;
        Body body = fixture.a();
        position2.d(body.f().a());
        velocity.d(body.e()).a(0.02f);

        // Below this threshold the last rotation is kept, so a near-still entity does not snap to
        // a meaningless angle.
        if (velocity.n() > 0.001f) {
            rotation = body.e().g();
        }
    }

    private void syncStateTime() {
        if (infoState.version <= stateTime) return;
        stateTime = infoState.version;
    }

    private void updateDefinition() {
        if (dnaState.version <= definitionTime) return;
        definitionTime = dnaState.version;
        // The definition comes straight from dnaState, and the values below are derived from it. A
        // tintColor of -1 leaves the tint as it was. rangeSq is damage squared, e.g. 3 gives 9,
        // for containsPoint. Any label view is dropped.
        definition = dnaState.dna;
        if (definition.events.tintColor != -1) {
            tint.h(definition.events.tintColor);
        }
        children.configure(definition);
        scale.v(definition.events.scale, definition.events.scale);
        rangeSq = definition.damage * definition.damage;
        EffectSource controller = GameManager.behavior2.get(definition);
        if (controller != null) {
            // The effect list is replaced with the controller's fresh effects, or cleared when the
            // definition has no controller.
            effectList = controller.createEffects();
        } else {
            effectList = null;
        }
        labelView = null;
    }

    private void updateProxy() {
        if (positionState.version <= positionTime) return;
        positionTime = positionState.version;
        // A state snaps the entity only while no interpolator exists; once one is created, every
        // later state goes through it.
        if (!positionState.isInterpolated() && lerpHelper == null) {
            rotation = positionState.rotation;
            setPosition(positionState.x, positionState.y);
        } else {
            if (lerpHelper == null) {
                lerpHelper = new EntityInterpolator();
                // The entity is placed at the reported point before the first applyNetState, so
                // its first spline starts there.
                setPosition(positionState.x, positionState.y);
            }
            lerpHelper.applyNetState(this, positionState);
        }
    }

    private void updateState() {
        // Accept new server data (version comparison handles rejection)
        updateDefinition();
        if (definition == null) return;
        updateProxy();
        syncStateTime();
    }

    public boolean isBlocked() {
        // Action 4 is never blocked; with a route, the entity is blocked only while blocked is
        // set; otherwise it is blocked exactly when the definition has stats.
        if (actionState.action == 4) return false;
        if ((definition.route != null) && !blocked) return false;
        if (definition.stats != null) return true;
        return false;
    }

    public Icon getMotionController() {
        if (motion == null) motion = new CharacterRenderer(this);
        return motion;
    }

    public float getProgress() {
        if (definition == null) return 0;
        Lane lane = definition.appearance;
        if (lane == null) return 0;
        // Example: shape.progress 5 with lane.kind 10 gives 0.5; returns 0 without a definition or
        // appearance.
        return (float) shape.progress / lane.kind;
    }

    public List<GameEntity> getChildren() {
        return children.toList();
    }

    public GameEntity getFirstChild() {
        return children.firstOfKind((byte) -4);
    }

    // --- Template reference management ---
    public void refreshTileRef() {
        Character dna = dnaState.dna;
        if (dna != null) {
            // Swaps the stored definition for the registry's current one with the same id, then
            // passes dnaState through setDefinitionData.
            dnaState.dna = DefinitionRegistry.get(dna.id);
            setDefinitionData(dnaState);
        }
    }

    // --- Physics ---
    public boolean containsPoint(float x, float y) {
        return isInRange(x, y, rangeSq);
    }

    public boolean isNear(GameEntity other) {
        // Uses the larger of the two axis gaps, so gaps of 2.4 and 1.1 round to 2 and are near
        // when damage is at least 2.
        float d =
                Math.max(
                        Math.abs(position2.m - other.position2.m),
                        Math.abs(position2.n - other.position2.n));
        return Math.round(d) <= definition.damage;
    }

    public boolean isMoving() {
        return shape.health > 0;
    }

    public boolean isValid() {
        // Inactive entities are never valid; carried ones always are; otherwise only those with no
        // parent id (negative) are.
        if (!active) return false;
        if (link.isCarried()) return true;
        return link.parentId < 0;
    }

    public float getSpeedFraction() {
        // Needs a definition; divides current health by the definition's mana.
        return shape.health / definition.mana;
    }

    public String getName() {
        String dna = infoState.title;
        // A synced title overrides the registry name.
        if (dna != null) return dna;
        return DefinitionRegistry.getName(definition.id);
    }

    public void sendEvent(byte eventType, GameEntity target) {
        // An inactive entity only stores the event; it is sent by updateEffects.
        if (!active) {
            pendingEvent = eventType;
            return;
        }
        blocked = true;
        // Type 14 is sent at once; any other type is queued for updateEffects.
        if (eventType == 14) {
            GameManager.packetHandler.sendEvent(this, eventType);
        } else {
            pendingEvent = eventType;
        }
        if (target == null) return;
        // With a target, type 2 is sent for the target and nothing else happens.
        if (eventType == 2) {
            GameManager.packetHandler.sendEvent(target, eventType);
            return;
        }
        // Otherwise the parent, or this entity without one, gets a 0.25 cooldown. Type 4 is also
        // sent for the target, and the session's own entity copies the target's rotation into
        // minZoom. Every such call ends with a target event.
        GameEntity targetObj = parent != null ? parent : this;
        targetObj.cooldown = 0.25f;
        if (eventType == 4) {
            if (id == GameManager.sessionId)
                GameManager.minZoom = target.positionState.rotation;
            GameManager.packetHandler.sendEvent(target, eventType);
        }
        GameManager.packetHandler.sendTargetEvent(this, target, eventType);
    }

    public void markRemoved() {
        removed = true;
    }

    public boolean canInteract() {
        // Timers must be ready; a moving entity may then interact, and an idle one only when the
        // timers allow idling.
        if (!definition.timers.isReady()) return false;
        if (isMoving()) return true;
        return definition.timers.allowsIdle();
    }

    public void setShape(BoundsState boundsState) {
        // A new tween replaces any earlier one and takes priority over the interpolator in
        // updateFollowTarget.
        shape2 = new Tween(boundsState);
    }

    public void setInfoData(InfoState infoData) {
        infoState.id = id;
        infoState.copyFrom(infoData);
    }

    public void setColor(float r, float g, float b, float a) {
        // Maps r, g, b and alpha onto tint fields a, b, c and d, writing only when one of them
        // differs.
        if ((tint.a != r)
                || (tint.b != g)
                || (tint.c != b)
                || (tint.d != a)) {
            tint.a = r;
            tint.b = g;
            tint.c = b;
            tint.d = a;
        }
    }

    // --- ServerSync methods ---
    public void setDefinitionData(DnaState definitionState) {
        // Skipped when the incoming dna is the very definition object already applied.
        if (definition == definitionState.dna) return;
        dnaState.id = id;
        dnaState.copyFrom(definitionState);
    }

    public void setMotionData(LifeState motionState) {
        shape.copyFrom(motionState);
    }

    public void setTargetData(ActionState synchState) {
        actionState.id = id;
        actionState.copyFrom(synchState);
    }

    public void setRouteData(PickState marker) {
        link.copyFrom(marker);
    }

    public void setPositionData(PositionState nextState) {
        positionState.copyFrom(nextState);
    }

    public void setUpdateData(AppearanceState updateState) {
        appearanceState.id = id;
        appearanceState.copyFrom(updateState);
    }

    public boolean hasStatusFlag() {
        return definition.timers.isFlagged();
    }

    @Override
    public boolean affects(short[] effectKinds) {
        return children.containsAny(effectKinds);
    }

    public void setLabel(String text) {
        if (labelView == null) return;
        labelView.showMessage(text);
    }

    public float getMaxSpeedRatio() {
        return shape.stamina / definition.weight;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public void setPositionFrom(PositionMessage message) {
        // Writes the message's coordinates into positionState and moves the entity at once, so the
        // sync state and displayed position agree.
        setPosition(
                positionState.x = message.x, positionState.y = message.y);
    }

    @Override
    public GameEntity getAction() {
        return this;
    }

    /** Per-frame update of synced state, position and timers. */
    public void update(float wt) {
        updateState();
        if (definition == null) return;
        if (link.isHidden()) return;
        DragSource dragSource = GameManager.inputController.dragSource;
        // The entity being dragged is left where input placed it.
        if (dragSource != null && this == dragSource.getAction()) return;

        // A carried entity copies its parent's position each frame and skips its own movement
        // sources.
        if (link.isCarried()) {
            if (parent != null) {
                position2.d(parent.position2);
            }
        } else {
            updateFollowTarget(wt);
        }
        // A positive animPeriod advances animTime at a fixed rate, e.g. period 0.5 and wt 0.1 add
        // 0.2; otherwise it advances by velocity.m() times wt when that exceeds 0.001.
        float reloadSpeed = definition.events.animPeriod;
        if (reloadSpeed > 0) {
            animTime += (1.0f / reloadSpeed) * wt;
        } else {
            float speed = velocity.m();
            if (speed > 0.001f) {
                animTime += speed * wt;
            }
        }
        // The cooldown may dip slightly below zero; only a positive value keeps it counting.
        if (cooldown > 0) cooldown -= wt;
        Behavior ctrl = behavior2;
        if (ctrl != null) {
            // A behavior stays attached until its update returns false.
            if (!ctrl.update(this, wt)) {
                behavior2 = null;
            }
        }
        // The pending scene is consumed once; it becomes the active and previous world only when
        // definition.col has bit 128.
        if (GameManager.pendingScene == this) {
            GameManager.pendingScene = null;
            if (BitFlags.has(definition.col, 128)) {
                GameManager.previousWorld = this;
                GameManager.activeScene = this;
            }
        }
    }

    /** Moves the displayed elevation toward the synced one. */
    public void updateVisualPosition(float alpha) {
        // The target height is elevation plus gold, or, when armor is positive, plus velocity.m()
        // times 10 times gold; a negative gold leaves the plain elevation.
        float actualSpeed = positionState.elevation;
        if (definition.gold >= 0) {
            boolean dmgCapped = (definition.armor > 0);
            actualSpeed =
                    dmgCapped
                            ? (actualSpeed + (velocity.m() * 10) * definition.gold)
                            : actualSpeed + definition.gold;
        }
        // Float.MIN_VALUE is the sentinel set by clearState, so the first call snaps instead of
        // easing.
        if (visualX == Float.MIN_VALUE) {
            visualX = actualSpeed;
        } else if (behavior2 != null) {
            visualX = actualSpeed + visualOffset;
        } else {
            // Eases a fraction alpha times 8 of the gap, e.g. alpha 0.05 closes 40 percent per
            // call.
            visualX += (actualSpeed - visualX) * alpha * 8f;
        }

        if ((definition.events.flags & 0x02) == 0x02) {
            isLagging = false;
        } else {
            // Lagging means more than 0.1 above the target, unless event flag 0x02 turns it off.
            isLagging = visualX > actualSpeed + 0.1f;
        }
    }

    /** Update blocked state from the route and the given world bounds. */
    public void updateCulling(WorldSnapshot cam) {
        // Blocked without a route, or while velocity.n() is positive; otherwise the route decides
        // from the visible bounds.
        if (definition.route == null) {
            blocked = true;
            return;
        }
        if (velocity.n() > ((float) (0))) {
            blocked = true;
            return;
        }
        blocked = definition.route.isVisible(cam.getVisibleBounds());
    }

    /** Update physics body position and sync game position. */
    public void setPosition(float x, float y) {
        position2.v(x, y);
        if (fixture != null) {
            // The body is moved with i(position2, 0), so position and physics stay in step.
            fixture.a().i(position2, ((float) (0)));
        }
    }

    /** Called when the entity becomes active. */
    @Override
    protected void onSpawn() {}

    /** Detaches this entity from its parent. */
    @Override
    protected void onRelease() {
        // Removes this entity from its parent's children so the released object leaves no stale
        // link.
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    /** Tint accessor. */
    @Override
    public d1.b_2 getArea() {
        return tint;
    }

    /** Resets all state for reuse. */
    @Override
    protected void clearState() {
        // Called by the pool on creation and release; needsReset is set true here.
        resetStates();
        needsReset = true;
        state = 0;
        definition = null;
        tint.g(1f, 1f, 1f, 1f);
        size.v(1f, 1f);
        scale.v(1f, 1f);
        position2.x();
        velocity.x();
        prevPosition.x();
        visualX = Float.MIN_VALUE;
        rotation = 0f;
        cooldown = ((float) (0));
        behavior2 = null;
        blocked = false;
        isLagging = false;
        labelView = null;
        effectList = null;
        removed = false;
        children.clear();
        pendingEvent = ((byte) (0));
        fixture = null;
        pendingRemoval = false;
        motion = null;
        visualOffset = ((float) (0));
        lerpHelper = null;
        shape2 = null;
    }

    @Override
    public Icon getIcon() {
        return GameAssets.iconFor(definition);
    }

    @Override
    public String toString() {
        return dnaState.dna + ":" + id + " @ " + position2.m + ":" + position2.n;
    }

    // --- Targeting ---
    public boolean canTarget(GameEntity ent) {
        // The target needs a definition and a group shared with this definition's groups. A hidden
        // entity with extra 0 cannot target. When bounds exist, they decide alone: active always
        // allows it, otherwise the parent's children must hold one of the items. Without bounds,
        // zero or less stamina always allows it; otherwise only a target below its definition's
        // mana qualifies.
        if (!hasDefinition(ent)) return false;
        if (!GroupUtils.hasAny(definition.groups, ent.definition.group)) return false;
        if (link.isHidden() && definition.extra == 0) return false;
        CargoUser item = definition.bounds;
        if (item != null) {
            if (item.active) return true;
            if (this.parent != null) {
                return parent.children.containsAny(item.items);
            }
            return false;
        }
        if (definition.stamina <= 0) return true;
        return !(ent.shape.health >= ent.dnaState.dna.mana);
    }

    // --- Network communication ---
    public void sendAttack(GameEntity target, float speed, float angleDegrees) {
        Marker message = new Marker();
        message.senderId = GameManager.sessionId;
        message.x = speed;
        message.y = angleDegrees;
        message.entityId = target.id;
        // Sent as message kind 26, carrying the target's id.
        GameManager.messageSender.send(26, message);
    }

    public void sendMove(float touchStartX, float touchStartY, int x, byte y) {
        Marker message = new Marker();
        message.senderId = GameManager.sessionId;
        message.x = touchStartX;
        message.y = touchStartY;
        // The int is cast to a byte, so values outside -128..127 wrap, e.g. 200 becomes -56.
        message.kind = (byte) x;
        message.entityId = id;
        message.mode = y;
        GameManager.messageSender.send(25, message);
    }

    // --- Effect system ---
    public void addEffect(Effect effect) {
        // Created lazily on the first effect.
        if (effectList == null) effectList = new EffectList();
        effectList.add(effect);
    }

    public void updateEffects(float wt) {
        // Order per call: the queued event first, then effects, then a one-time removal notice,
        // then an update on every call.
        if (pendingEvent != 0) {
            GameManager.packetHandler.sendEvent(this, pendingEvent);
            pendingEvent = 0;
        }
        EffectList conds = effectList;
        if (conds != null) {
            conds.update(this, wt);
        }
        if (this.pendingRemoval) {
            this.pendingRemoval = false;
            GameManager.packetHandler.sendRemoval(this);
        }
        GameManager.packetHandler.sendUpdate(this);
    }
}
