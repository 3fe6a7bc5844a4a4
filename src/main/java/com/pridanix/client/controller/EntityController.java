/*
 * Defines the per-kind behaviour that entities delegate to: setup from sprite-sheet and tuning
 * values, registration of event-keyed causes, reactions and emission, icon and map queries, and
 * per-frame update and init of an entity. Registration and setup come before entities call update.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;

public interface EntityController {

    void addCause(byte type, Emission emitter);

    void addEmission(float emissionSoundRate, float emissionParticleRate, Effect emission);

    void addReaction(byte etype, Effect res);

    void cause(Entity cause, Entity entity, byte etype);

    Drawable craftIcon();

    Drawable icon(Entity entity);

    void init(Entity entity);

    boolean isVisibleOnTheMap(Entity entity);

    void react(Entity entity, byte etype);

    int recipePriority();

    void setup(int x, int y, int size, float yBB, float rBB, float stiff, float bounce, float scale, int layer, int ix, int iy, int frameCount, float frameRate, boolean loopX, boolean rotate, float scaleMin, float scaleMax, int aiDna, int aiDiscoverDna, boolean showInMap, int pickPriority, int clipAlpha, boolean reactRotate, boolean reactMove, String equip);

    boolean snap();

    void update(Entity entity, float delta);
}
