/*
 * Builds the game's effect, particle and skin data from a config tree and hands it out at runtime.
 * The constructor parses particle definitions first, then effect sets, then skins. Effect parsing
 * looks particle ids up in particlesById, so that order must hold. Any Throwable from these steps
 * is wrapped with a reinstall message and passed to the platform's reportError instead of
 * propagating, so a partly filled loader can remain. Effect sets are later fetched by id,
 * environment groups are parsed on demand from the global game config, and getParticles copies the
 * definitions into a fresh library.
 */
package app.game;

import java.util.HashMap;
import java.util.Map;

import p1.b0_2;

// Loads assets from an xml like file.
public class AssetLoader {
    /**
     * Effect sets keyed by the "id" of each "fx" entry; a repeated id replaces the earlier set.
     */
    private final Map<String, u6.EffectSet> effectsById
            = new HashMap<String, u6.EffectSet>();

    // Particle definitions by id
    private final Map<String, game.particle.ParticleDef> particlesById
            = new HashMap<String, game.particle.ParticleDef>();
    public final app.render.SkinCatalog skins = new app.render.SkinCatalog();
    /**
     * Kept for the loader's lifetime; loadEnvironment reads game.Game.config rather than this
     * field.
     */
    final b0_2.a_2 config;

    public AssetLoader(b0_2.a_2 config) {
        this.config = config;

        try {
            parseParticles(config);

            loadEffects(config);

            skins.load(config.g("skins"));
        } catch (Throwable e) {
            game.Game.platform.reportError(new Throwable("Unable to load assets, please try reinstalling",
                    e));
        }
    }

    /**
     * Builds one EffectSet per "fx" entry and registers it under its id before filling it, so the
     * map already holds the set if a later step throws.
     */
    private void loadEffects(b0_2.a_2 config) {

        for (b0_2.a_2 fx : config.i("fx")) {
            String id = fx.c("id");
            u6.EffectSet fxi = new u6.EffectSet();
            effectsById.put(id, fxi);

            for (b0_2.a_2 react : fx.i("react")) {
                // The "on" text is parsed into event-type bytes that are used directly as array
                // indices. An entry naming two events stores the same Effect object in both slots,
                // and a later entry for the same byte overwrites the earlier one.
                for (byte c1 : game.flags.EventTypes.parse(react.d("on",
                        ""))) {
                    fxi.reactions[c1] = parseEffect(react);
                }
            }
            for (b0_2.a_2 cause : fx.i("cause")) {
                for (byte c1 : game.flags.EventTypes.parse(cause.d("on",
                        ""))) {
                    // Causes get a default duration of 1, while the emitters below default to 0
                    // through parseBurst's second argument.
                    fxi.causes[c1] = parseBurst(cause, 1f);
                }
            }
            p1.a_2 emit = fx.i("emit");
            // The array is sized from emit.n first, then filled with one Emitter per entry in
            // order.
            fxi.emitters = new u6.Emitter[emit.n];
            for (int i = 0; i < emit.n; i++) {
                b0_2.a_2 c = (b0_2.a_2) emit
                        .get(i);
                fxi.emitters[i] = parseBurst(c, 0f);
            }
            b0_2.a_2 steps = fx.g("footsteps");
            // footsteps is optional; when absent this method leaves the field unassigned.
            if (steps != null) {
                fxi.footsteps = parseEffect(steps);
            }
        }
    }

    /**
     * Reads every entry under "particles" into a ParticleDef keyed by its id, with the id passed
     * as the fallback for "sprite". Ranges go through parseRange or parseIntRange, so "0.5 2"
     * yields 0.5..2 and a single number yields a fixed range.
     */
    private void parseParticles(b0_2.a_2 config) {
        b0_2.a_2 xmls
                = config.g("particles");
        for (int i = 0; i < xmls.h(); i++) {
            b0_2.a_2 xml = xmls.f(i);
            String id = xml.c("id");
            String sprite = xml.d("sprite", id);

            game.particle.ParticleDef particles = new game.particle.ParticleDef();
            particles.amount = parseIntRange(xml, "amount", 1);
            particles.time = parseRange(xml, "time", 1f);
            particles.fadeInTime = parseRange(xml, "fadeInTime", 0f);
            particles.size = parseRange(xml, "size", 1f);
            particles.startSize = xml.m("startSize", 1f);
            particles.endSize = xml.m("endSize", 1f);
            particles.offsetX = parseRange(xml, "offsetX", 0f);
            particles.offsetY = parseRange(xml, "offsetY", 0f);
            particles.offsetZ = parseRange(xml, "offsetZ", 0f);
            // Both colors take four space-separated numbers; the defaults differ only in the
            // fourth value, 1 at the start and 0 at the end.
            particles.startColor = parseColor(xml.d("startColor", "1 1 1 1"));
            particles.endColor = parseColor(xml.d("endColor", "1 1 1 0"));

            particles.light = xml.m("light", 0f);

            particles.sprite = app.render.Visuals.sprite(sprite);
            // An unresolved sprite throws, which ends all remaining loading, because the exception
            // is caught only in the constructor.
            if (particles.sprite == null) {
                throw new IllegalStateException("Invalid particle sprite: " + sprite);
            }

            // Only "pow2" and "pow4", in any letter case, select other curves; any other text,
            // including a typo, gets the same choice as "linear".
            String interpolat = xml.d("interpolation", "linear");
            if ("pow2".equalsIgnoreCase(interpolat)) {
                particles.interpolation = h1.d_2.f;
            } else if ("pow4".equalsIgnoreCase(interpolat)) {
                particles.interpolation = h1.d_2.r;
            } else {
                particles.interpolation = h1.d_2.a;
            }

            particles.delay = parseRange(xml, "delay", 0f);
            particles.velX = parseRange(xml, "velX", 0f);
            particles.velY = parseRange(xml, "velY", 0f);
            particles.velZ = parseRange(xml, "velZ", 0f);

            particles.gravity = xml.m("gravity", 0.0f);

            particlesById.put(id, particles);
        }
    }

    /**
     * Like parseBurst, but it also reads the optional "music", "musicVolume" and "loop" values;
     * music stays null when absent.
     */
    private u6.AmbientEmitter parseEnvironmentEmitter(b0_2.a_2 xml) {
        i9.Range<Float> rate = parseRange(xml, "rate", 1f);
        float duration = xml.m("duration", 1f);

        String music = xml.d("music", null);
        float vol = xml.m("musicVolume", 1f);

        boolean loop = xml.e("loop", false);

        u6.Effect effect = parseEffect(xml);

        return new u6.AmbientEmitter(rate, duration, effect, music, loop, vol);
    }

    /**
     * Needs at least four space-separated numbers and ignores any after the fourth. Fewer parts,
     * doubled spaces or non-numbers surface as an IllegalStateException carrying the raw text.
     * Example: "1 0.5 0 1" gives 1, 0.5, 0, 1.
     */
    private d1.b_2 parseColor(String data) {
        try {
            String[] parts = data.split(" ");
            return new d1.b_2(Float.parseFloat(parts[0]),
                    Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
                    Float.parseFloat(parts[3]));
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to parse color: " + data, e);
        }
    }

    /**
     * Offsets, height and the shake-style ranges default to 0, while volume and scale default to
     * 1. The particle and sound lists become empty arrays when their keys are absent.
     */
    private u6.Effect parseEffect(b0_2.a_2 xml) {
        u6.Effect effect = new u6.Effect();
        effect.particles = parseParticles(xml.d
                ("particles", null));
        effect.sounds = parseSounds(xml.d("sounds",
                null));
        effect.volume = xml.m("volume", 1f);
        effect.vibrate = parseRange(xml, "vibrate", 0f);
        effect.shake = parseRange(xml, "shake", 0f);
        effect.flash = parseRange(xml, "flash", 0f);
        effect.wobble = parseRange(xml, "wobble", 0f);
        effect.bounce = parseRange(xml, "bounce", 0f);
        effect.x = xml.m("x", 0f);
        effect.y = xml.m("y", 0f);
        effect.height = xml.m("height", 0f);
        effect.scale = xml.m("scale", 1f);
        effect.attach = xml.e("attach", false);
        return effect;
    }

    private u6.Emitter parseBurst(b0_2.a_2 xml, float value) {
        i9.Range<Float> rate = parseRange(xml, "rate", 1f);
        float duration = xml.m("duration", value);

        u6.Effect effect = parseEffect(xml);

        return new u6.Emitter(rate, duration, effect);
    }

    /**
     * Resolves space-separated ids against particlesById. An unknown id is logged and leaves a
     * null slot rather than failing, unlike unknown sounds.
     */
    private game.particle.ParticleDef[] parseParticles(String data) {
        if (data == null) return new game.particle.ParticleDef[0];

        String[] parts = data.split(" ");

        game.particle.ParticleDef[] result = new game.particle.ParticleDef[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = particlesById.get(parts[i]);

            if (result[i] == null) {
                a9.Log.main.error("Unable to find particle: " + parts[i]);
            }
        }
        return result;
    }

    /**
     * An absent key gives (value, value). Example: "0.2 1.5" gives 0.2..1.5 and "3" gives 3..3.
     * Tokens after the second are ignored, and min is not required to be below max.
     */
    private i9.Range<Float> parseRange(b0_2.a_2 xml, String key, float value) {
        String data = xml.d(key, null);
        if (data == null) return new i9.Range<Float>(value, value);

        String[] parts = data.split(" ");
        float min = Float.parseFloat(parts[0]);
        if (parts.length == 1) {
            return new i9.Range<Float>(min, min);
        }

        float max = Float.parseFloat(parts[1]);

        return new i9.Range<Float>(min, max);
    }

    /**
     * Integer counterpart of parseRange; a decimal such as "1.5" makes Integer.parseInt throw
     * NumberFormatException.
     */
    private i9.Range<Integer> parseIntRange(b0_2.a_2 xml, String key, int value) {
        String data = xml.d(key, null);
        if (data == null) return new i9.Range<Integer>(value, value);

        String[] parts = data.split(" ");
        int min = Integer.parseInt(parts[0]);
        if (parts.length == 1) {
            return new i9.Range<Integer>(min, min);
        }

        int max = Integer.parseInt(parts[1]);

        return new i9.Range<Integer>(min, max);
    }


    /**
     * Any name that p7.Sounds.find cannot resolve throws, so one bad sound aborts the whole asset
     * load.
     */
    private p7.Sound[] parseSounds(String data) {
        if (data == null) return new p7.Sound[0];

        String[] parts = data.split(" ");

        p7.Sound[] result = new p7.Sound[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = p7.Sounds.find(parts[i]);
            if (result[i] == null) {
                throw new IllegalStateException("Unable to find sound: " + parts[i]);
            }
        }

        return result;
    }

    // Returns the cached effect state of a DNA, creating it on first use
    public u6.DnaEffectState getStateFor(genetics.Dna dna) {
        // The state lives on the Dna object itself, so every caller sharing that Dna gets the same
        // instance.
        if (dna.effectState == null) {
            dna.effectState = new u6.DnaEffectState(dna);
        }

        return (u6.DnaEffectState) dna.effectState;
    }

    public u6.EffectSet getEffect(
            String type) {
        return effectsById.get(type);
    }

    /**
     * A null entity, or one whose dnaState has no DNA, gets the shared EMPTY controller; all
     * others go to EntityController.create.
     */
    public o1.g_2 getStateForDna(game.entity.Entity
                                            entity) {
        if (entity == null) {
            return app.render.EntityController.EMPTY;
        }
        if (entity.dnaState
                .dna == null) {
            return app.render.EntityController.EMPTY;
        }

        return app.render.EntityController.create(entity);
    }

    public o1.g_2 effectsFor(genetics.Dna dna) {
        if (dna == null) {
            a9.Log.main.error("No controller mapped DNA is null");
            return app.render.EntityController.EMPTY;
        }

        return app.render.Visuals.controllerFor(dna);
    }

    /**
     * Parses on each call into a new EnvironmentState. Each "fx" entry's "on" value names a cycle,
     * and its "emit" entries form one EffectGroup. register upper-cases the cycle, so "night" and
     * "NIGHT" share a key and a repeat replaces the earlier group.
     */
    public EnvironmentState loadEnvironment() {
        b0_2.a_2 xml = game.Game.config
                .g("environment");

        EnvironmentState result = new EnvironmentState();

        for (b0_2.a_2 fx : xml.i("fx")) {
            String cycle = fx.c("on");
            u6.EffectGroup effect = new u6.EffectGroup();
            for (b0_2.a_2 emit : fx
                    .i(
                            "emit")) {
                effect.add(parseEnvironmentEmitter(emit));
            }
            result.register(cycle, effect);
        }

        return result;
    }

    // Builds a particle library from the loaded definitions
    public game.particle.ParticleLibrary getParticles() {
        // Builds a new library on each call from whatever particlesById holds at that moment.
        game.particle.ParticleLibrary vfx = new game.particle.ParticleLibrary();
        for (Map.Entry<String, game.particle.ParticleDef> e :
                particlesById.entrySet()) {
            vfx.add(e.getKey(), e.getValue());
        }

        return vfx;
    }
}
