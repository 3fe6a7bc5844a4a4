/*
 * Holds the client-side view of one world. It owns the camera actor, world renderer, particle
 * batch, physics component, entity pool and card layer. On each frame it moves the camera, steps
 * physics and walks every pooled entity to update it, cull it, attach bodies, queue HUD cards and
 * hand drawable entities to the world renderer's entity renderer. update must run before render,
 * since the entity pass fills the renderer used by render. It also converts between screen points
 * and the y=0 ground plane through the camera's pick ray and projection.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Disposable;

import anim.Animator;
import core.App;
import game.particle.EmitterManager;
import game.entities.EntityPool;
import game.entities.GameEntity;
import particles.ParticleBatch;
import log.AppLog;
import app.state.SlotRef;
import app.physics.PhysicsComponent;
import app.world.render.WorldRenderer;
import game.ui.CardLayer;
import game.flags.GroupFlags;
import world.WorldDefinition;
import world.WorldSnapshot;

import java.util.ArrayList;
import java.util.List;

public class GameScene implements Disposable {

    public final WorldDefinition definition;
    private final WorldRenderer physics;
    public final WorldSnapshot cursor;
    public final EntityPool entities;
    public final PhysicsComponent particles;
    public EnvironmentState renderer;
    public EmitterManager overlay;
    public GameEntity player; // current player
    public final CardLayer hud;
    public final ParticleBatch events;
    public final CharacterActor camera;
    /**
     * Entities of definition kind 1 found in the latest entity pass; the list is cleared at the
     * start of each pass.
     */
    public final List<GameEntity> selected = new ArrayList<>();
    /**
     * Wall-clock millis at the end of the previous entity pass; entities whose data changed after
     * it get a body attached again.
     */
    private long lastUpdateTime;
    /**
     * Accumulates delta and is reset once it passes one second, so the checks on invisible
     * entities run about once a second.
     */
    private float frameTime;

    public GameScene(WorldDefinition definition) {
        this.definition = definition;
        cursor = new WorldSnapshot();
        events = new ParticleBatch();
        camera = new CharacterActor();
        physics = new WorldRenderer(definition, camera, events);
        entities = new EntityPool();
        renderer = App.content.createEnvironment();
        overlay = App.content.createEmitters();
        particles = new PhysicsComponent();
        particles.createBoundary(definition);
        hud = new CardLayer(this);
    }

    /**
     * Frame pass over the pool that rebuilds cards and the selection list, removes released
     * entities and feeds visible ones to physics and rendering.
     */
    private void updateEntities(float delta) {
        frameTime += delta;
        hud.resetCards();
        selected.clear();

        // Only a first child with positive stamina counts as the character passed to queueEntity;
        // otherwise it is null, which turns off the reach test.
        GameEntity character = player == null ? null : player.getFirstChild(); // may be null
        boolean investigating = character != null && character.definition.stamina > 0;
        if (!investigating) {
            character = null;
        }

        for (int i = 0; i < entities.pool.count; i++) {
            GameEntity entity = entities.pool.items[i];
            if (entity.removed) {
                // The physics body is detached before the pool releases the entity, so physics
                // never keeps a body for a released slot.
                particles.detachBody(entity);
                entities.release(entity, i);
                i--; // the released slot is taken by another entity
                continue;
            }

            // activate returns a visibility code: 0 skips the update, and 2 forces a body attach
            // further down.
            int visibility = entities.activate(entity);
            if (visibility == 0) {
                // At most once per second, and only with a player selected: an entity with state
                // above 3 bumps its state and sends message 16 with the player and entity ids; any
                // other gets markRemoved.
                if (frameTime > 1f && player != null) {
                    if (entity.state > 3) {
                        entity.state++;
                        App.client.send(16, new SlotRef(player.id, entity.id));
                    } else {
                        entity.markRemoved();
                    }
                }
                continue;
            }
            entity.update(delta);

            if (entity.definition == null) {
                continue;
            }
            entities.updateParent(entity);
            // Entities with needsReset false stop here, after the update and parent update but
            // before culling, cards and rendering.
            if (!entity.needsReset) {
                continue;
            }
            entity.updateCulling(cursor);
            entity.updateVisualPosition(delta);

            // A body is attached when activate reports 2, or when the entity's data changed after
            // the previous pass.
            if (visibility == 2) {
                particles.attachBody(entity);
            } else if (entity.data.changedAt > lastUpdateTime) {
                particles.attachBody(entity);
            }

            if (entity.definition.kind == 1) {
                selected.add(entity);
            }

            queueEntity(entity, character);

            // Hidden entities, the animated actor and entities far from the camera get no
            // particles or rendering; blocked ones near the camera emit particles from their
            // parent, or from themselves when they have none.
            if (entity.status.isHidden() || App.animation.actor == entity) {
                continue;
            }
            if (!camera.isNearActor(entity)) {
                continue;
            }
            if (entity.isBlocked()) {
                GameEntity target = entity.parent == null ? entity : entity.parent;
                events.addFromBody(target, entity.definition);
            }
            entity.updateEffects(delta);

            if (entity.status.isBusy() || entity.effects.isActive()) {
                continue;
            }
            physics.entityRenderer.add(entity);
        }

        // The timer is reset only after the whole pass, so every entity in this frame sees the
        // same frameTime.
        if (frameTime > 1f) {
            frameTime = 0f;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * An entity gets a card when it is the current target, has flag bit 0x40, has group tick 1,
     * has active modifiers, or is reachable with range below its definition angle. Every case but
     * the flag-only one also sets button2; an entity with only 0x40 set gets button2 false and a
     * true third argument.
     */
    private void queueEntity(GameEntity entity, GameEntity character) {
        boolean grab = (entity.attributes.flags & 0x40) == 0x40;
        boolean isDetail = GroupFlags.has(entity.definition.tick, 1);
        boolean modAny = entity.modifiers.active != null;
        boolean active = character != null && (entity.attributes.range < entity.definition.angle) && character.canReach(entity);

        boolean button1 = false;
        boolean button2 = false;

        if (entity == App.target) {
            button1 = true;
            button2 = true;
        }
        if (grab) {
            button1 = true;
        }
        if (isDetail || modAny || active) {
            button1 = true;
            button2 = true;
        }
        if (!button1) {
            return;
        }
        hud.updateCard(entity, button2, grab || isDetail);
    }

    /**
     * The camera follows the player before anything draws. The particle batch renders and is reset
     * around the entity renderer's begin and update. Physics steps before the entity pass, and the
     * tracker, overlay, environment and animations update after it.
     */
    public void update(float delta) {
        if (player != null) {
            camera.moveTowards(player.position2, delta);
            App.tracker.target = player.position2;
        }

        events.render(renderer);
        physics.entityRenderer.begin();
        physics.entityRenderer.update(delta);
        events.reset();

        particles.step(delta);
        App.tracker.update(delta);
        updateEntities(delta); // updates entities and card buttons

        App.tracker.flush();
        overlay.update(delta, camera, physics, events);
        renderer.update(delta, cursor, player, this);
        Animator.update(delta);
    }

    @Override
    public void dispose() {
        physics.dispose();
        particles.dispose();
        renderer.dispose();
        AppLog.logger.debug("[GameScene] disposed");
    }

    /**
     * Rebuilds the environment and emitters from content, then refreshes tile references on the
     * reloadable entities in the pool.
     */
    public void hotReload() {
        renderer = App.content.createEnvironment();
        overlay = App.content.createEmitters();
        for(int i=0; i<entities.pool.count; i++) {
            GameEntity entity = entities.pool.items[i];
            if (entity.reloadable) {
                entity.refreshTileRef();
            }
        }
        AppLog.logger.debug("[GameScene] hot reloaded");
    }

    public void selectPlayer(int entityId) {
        player = entities.getById(entityId);
    }

    static final Vector3 tmpVector3 = new Vector3();
    static final Vector2 tmpVector2 = new Vector2();
    /**
     * Horizontal plane y=0 with normal +Y; both screen-to-ground conversions intersect the camera
     * pick ray with it.
     */
    private final static Plane groundPlane = new Plane(new Vector3(0, 1, 0), 0);

    /**
     * The hit point is written into result, and its x and z are the ground coordinates.
     */
    public void screenToWorld(float screenX, float screenY, Vector3 result) {
        Ray ray = camera.getPickRay(screenX, screenY);
        Intersector.intersectRayPlane(ray, groundPlane, result);
    }

    /**
     * Ready means a player is selected, its network sequence is non-negative and the cursor
     * snapshot has positive depth.
     */
    public boolean isPlayerReady() {
        GameEntity player = this.player;
        return player != null && player.network.sequence >= 0 && cursor.depth > 0;
    }

    /**
     * The offset is (visualX + offsetX) times half the width; visualX 0, offset 1 and width 2 give
     * 1. Ground x moves by +1 and z by -1 before projection, and the result is the shared
     * tmpVector2, which the next call overwrites.
     */
    public Vector2 getHealthBarRect(GameEntity entity, float offsetX) {
        offsetX = (entity.visualX + offsetX) * (entity.size.width * 0.5f);
        Vector3 pos3d = tmpVector3.set(entity.position2.x + offsetX, 0,  entity.position2.y - offsetX);
        clampToCamera(pos3d);
        tmpVector2.x = pos3d.x;
        tmpVector2.y = pos3d.y;
        return tmpVector2;
    }

    private static final Vector3 tmpHit = new Vector3();

    /**
     * Projects the point in place over a viewport 1000 wide and App.viewHeight tall, with its
     * origin at 0,0.
     */
    public void clampToCamera(Vector3 result) {
        camera.project(result, 0, 0, 1000, App.viewHeight);
    }

    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        physics.render(camera, renderer);
    }

    /**
     * Casts a pick ray through the given point and returns the ground hit's x and z; with
     * fixTextureBorders each coordinate first goes through h1.f_2.n.
     */
    public void worldToScreen(float posX, float posY, boolean fixTextureBorders, Vector2 result) {
        Ray ray = camera.getPickRay(posX, posY);
        Intersector.intersectRayPlane(ray, groundPlane, tmpHit);
        if (fixTextureBorders) {
            result.x = h1.f_2.n(tmpHit.x);
            result.y = h1.f_2.n(tmpHit.z);
        } else {
            result.x = tmpHit.x;
            result.y = tmpHit.z;
        }
    }
}
