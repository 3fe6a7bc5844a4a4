/*
 * Holds one particle effect's parameters and applies them to pooled entities. init randomizes a
 * new particle's start, and update, called each frame, interpolates color and size from start to
 * end over time seconds and deactivates the particle when that lifetime ends.
 */
package com.pridanix.client.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;

/**
 * Parameters for particle entities
 */
public class ParticleController {
    public float time;
    public float startSize;
    public float endSize;
    public float fadeInTime;
    public Color startColor;
    public Color endColor;
    public Vector2 minOffset;
    public Vector2 maxOffset;
    public Vector2 minDirection;
    public Vector2 maxDirection;
    public float minSpeed;
    public float maxSpeed;
    public Sprite sprite;
    public int amount;
    public float light;

    public void init(Entity entity, float x, float y) {
        // The spawn point is shifted by half of startSize (left on x, up on y) plus a random
        // offset per axis; x=10, startSize=4 and zero offsets give pos.x=8.
        entity.pos.x = x - startSize / 2 + MathUtils.random(minOffset.x, maxOffset.x);
        entity.pos.y = y + startSize / 2 + MathUtils.random(minOffset.y, maxOffset.y);
        entity.dir.x = MathUtils.random(minDirection.x, maxDirection.x);
        entity.dir.y = MathUtils.random(minDirection.y, maxDirection.y);
        entity.setColor(startColor.r, startColor.g, startColor.b, startColor.a);
        entity.emissionParticleTime = 0;
        entity.scale.x = startSize;
        entity.scale.y = startSize;
        entity.velocity = MathUtils.random(minSpeed, maxSpeed);
        entity.sprite = sprite;
    }

    public void update(Entity entity, float delta) {
        // t1 is the elapsed fraction of the lifetime: time=2 with 0.5 elapsed gives t1=0.25, so
        // color and size are 75% start and 25% end.
        final float t1 = entity.emissionParticleTime / time;
        final float t2 = 1 - t1;

        float fadeIn;
        if (fadeInTime > 0 && entity.emissionParticleTime < fadeInTime) {
            // Alpha ramps from 0 to 1 over fadeInTime; with fadeInTime=0.2 and 0.1 elapsed, alpha
            // is halved.
            fadeIn = entity.emissionParticleTime / fadeInTime;
        } else {
            fadeIn = 1f;
        }

        // Movement is velocity times dir per call and is not scaled by delta.
        entity.pos.x += entity.velocity * entity.dir.x;
        entity.pos.y += entity.velocity * entity.dir.y;

        entity.color.r = t2 * startColor.r + t1 * endColor.r;
        entity.color.g = t2 * startColor.g + t1 * endColor.g;
        entity.color.b = t2 * startColor.b + t1 * endColor.b;
        entity.color.a = (t2 * startColor.a + t1 * endColor.a) * fadeIn;
        entity.scale.x = t2 * startSize + t1 * endSize;
        entity.scale.y = t2 * startSize + t1 * endSize;

        // update time
        entity.emissionParticleTime += delta;

        // update state
        entity.active = entity.emissionParticleTime < time;
    }
}
