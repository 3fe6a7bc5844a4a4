/*
 * Per-frame environment simulation driven by update. It counts down the shared cooldown, smooths
 * the world time, picks a sky group and a precipitation group by name from effects, eases wetness
 * toward a humidity target, and pulses darkness while the focused entity is low on health or
 * stamina. Groups are registered under upper-cased names. Switching to a different group stops the
 * previous one before the new one is updated. stop halts both current groups but keeps the
 * references.
 */
package app.game;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentState {
    public float darkness = 0;
    /**
     * The groups now running; each is compared by identity with the newly chosen group, so only a
     * real change stops the old one.
     */
    private u6.EffectGroup skyEffect, precipEffect;
    public final Map<String, u6.EffectGroup> effects = new HashMap<String, u6.EffectGroup>();
    public float dimTimer = 0;
    public float age;
    public float wetness = 0, timeOfDay;
    public float timeValue = 0;
    public float cooldown = 0;

    public void register(String cycle, u6.EffectGroup effect) {
        effects.put(cycle.toUpperCase(), effect);
    }

    public void stop() {
        if (this.skyEffect != null) {
            this.skyEffect.stop();
        }
        if (this.precipEffect != null) {
            this.precipEffect.stop();
        }
    }

    public void update(float delta, a8.WorldSnapshot snapshot, game.entity.Entity focus, GameScene scene) {
        age += delta;

        //--- Cooldown ----------------------------------------------------------
        float abc = game.Game.cooldownTime;
        if (abc > 0) {
            // Counts down the shared game.Game.cooldownTime and mirrors it. Once it reaches zero
            // or below, cooldown reads 0 while the global keeps its last value.
            cooldown = game.Game.cooldownTime = abc - delta;
        } else {
            cooldown = 0;
        }

        //--- Day/Night Cycle ---------------------------------------------------
        final float wt = snapshot.time;
        // While timeValue is 0 the world time is adopted directly. After that it moves delta·10 of
        // the gap per call, for example 10% at delta 0.01.
        if (timeValue == 0) {
            timeValue = wt;
        } else {
            timeValue = timeValue + (wt - timeValue) * delta * 10;
        }
        // Rounds up and wraps into 0..1439, and value then splits the day at 288 and 1080. Below
        // 288 and from 1080 on, the group is NIGHT; between them it is DAY; a wave overrides both
        // with WAVE. Example: timeValue 500.2 becomes 501, value 1.39, DAY.
        timeOfDay = ((int) Math.ceil(timeValue)) % 1440;
        u6.EffectGroup mapped;

        float value = timeOfDay / 360f;
        if (snapshot.isWave()) {
            mapped = effects.get("WAVE");
        } else if (value < 0.8f) {
            mapped = effects.get("NIGHT");
        } else if (value < 1.0f) {
            mapped = effects.get("DAY");
        } else if (value < 2.0f) {
            mapped = effects.get("DAY");
        } else if (value < 3.0f) {
            mapped = effects.get("DAY");
        } else if (value < 3.2f) {
            mapped = effects.get("NIGHT");
        } else {
            mapped = effects.get("NIGHT");
        }

        // A name with no registered group yields null, which still counts as a change and leaves
        // no sky group running.
        if (mapped != skyEffect) {
            a9.Log.main.info("Environment changed to " + mapped);
            if (skyEffect != null) {
                this.skyEffect.stop();
            }
            skyEffect = mapped;
        }

        if (skyEffect != null) {
            this.skyEffect.update(scene, delta);
        }

        //--- Biome Effects -----------------------------------------------------
        genetics.Dna biome = scene.terrain.biomeAt(scene.camera.position.m, scene.camera.position.n);

        // Snapshot and biome rain add up, capped at 100. Above 20 the choice is SNOW below zero
        // temperature, otherwise RAIN; above 50 it is BLIZZARD or STORM. Humidity is 0.8 times the
        // weather fraction. Example: weather 60 at -5 gives BLIZZARD and 0.48.
        float weather = Math.min(snapshot.rain + biome.rain, 100);
        float t = biome.temperature;
        float hum = 0f;

        u6.EffectGroup effect = null;
        if (weather > 0) {
            hum = weather / 100f * 0.8f;

            if (weather > 20) {
                if (t < 0) {
                    effect = effects.get("SNOW");
                } else {
                    effect = effects.get("RAIN");
                }
            }
            if (weather > 50) {
                if (t < 0) {
                    effect = effects.get("BLIZZARD");
                } else {
                    effect = effects.get("STORM");
                }
            }
        }

        if (effect != this.precipEffect) {
            if (this.precipEffect != null) this.precipEffect.stop();

            this.precipEffect = effect;
        }

        if (this.precipEffect != null) {
            this.precipEffect.update(scene, delta);
        }

        // A wave raises humidity to at least 0.5, and isRaining forces 0.9. Wetness then closes a
        // quarter of the gap per unit of delta.
        if (snapshot.isWave()) {
            hum = Math.max(0.5f, hum);
        } else if (snapshot.isRaining()) {
            hum = 0.9f;
        }

        wetness += (hum - wetness) * delta * 0.25f;

        //--- Calculate Darkness ------------------------------------------------
        if (game.entity.Entity.isAlive(focus)) {
            if (focus.getHealth() < game.entity.Entity.lowThreshold || focus.getStamina() < game.entity.Entity.lowThreshold) {
                dimTimer += delta;

                darkness = 0.5f + 0.5f * h1.f_2.p(dimTimer * 3.1415927F);
            } else if (darkness > 0) {
                darkness -= delta * 0.5f;

                if (darkness < 0) {
                    darkness = 0;
                    dimTimer = 0;
                }
            }
        }
    }
}
