/*
 * Pools particle entities and the effects that drive them. emit allocates an effect's amount of
 * entities and lets its controller initialize them. update advances every live particle, sends
 * those near the player to vision and lights, and returns expired ones to the pool.
 */
package com.pridanix.client.particle;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.data.Pool;

import java.util.HashMap;
import java.util.Map;

/**
 * Particle entity pool
 */
public class Particles extends Pool<Entity> {
    public final Map<String, ParticleController> map = new HashMap<String, ParticleController>();

    /**
     * A later controller with the same id replaces the earlier one.
     */
    public void addController(String id, ParticleController controller) {
        map.put(id, controller);
    }

    @Override
    protected Entity create() {
        return new Entity();
    }

    @Override
    protected Entity[] createArray(int length) {
        return new Entity[length];
    }

    public void emit(String id, int layer, float x, float y) {
        ParticleController ec = map.get(id);
        // An unknown id only logs an error, and nothing is emitted.
        if (ec == null) {
            Ge.log.e("Particle effect not found: " + id);
        } else {
            Entity entity;
            for (int m = 0; m < ec.amount; m++) {
                entity = alloc();
                entity.particleController = ec;
                entity.active = true;
                entity.layer = layer;
                ec.init(entity, x, y);
            }
        }
    }

    public void emit(String id, Entity entity) {
        emit(id, entity.layer, entity.pos.x, entity.pos.y);
    }

    public void update(float delta) {
        for (int i = 0; i < size; ++i) {
            Entity entity = items[i];
            if (entity != null) {
                // update position and alpha
                entity.particleController.update(entity, delta);

                if (entity.active) {
                    // check whether entity inside view
                    final boolean visible;
                    float dx = C.player.pos.x - entity.pos.x;
                    float dy = C.player.pos.y - entity.pos.y;
                    // Compares the squared distance to the player against CULL_DISTANCE scaled by
                    // zoom plus the particle's squared scale; dx=3 and dy=4 give 25 on the left
                    // side. C.player must be set here.
                    visible = dx * dx + dy * dy < Entity.CULL_DISTANCE * C.settings.zoom + entity.scale.x * entity.scale.x;

                    if (visible) {
                        // add to vision
                        C.vision.add(entity);

                        // add to lights
                        if (entity.particleController.light > 0) {
                            C.lights.add(entity.pos.x, entity.pos.y, entity.particleController.light, entity.color);
                        }
                    }
                } else {
                    free(i);
                    // Stepping back makes the loop examine index i again after free(i).
                    i--;
                }

            }
        }
    }
}
