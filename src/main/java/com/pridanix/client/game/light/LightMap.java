/*
 * Builds a per-frame light buffer and uses it to work out each entity's tint. begin() binds the
 * shared lights frame buffer, clears it to black and starts an additive batch. Each add() stamps
 * the light texture into a 256-pixel window around the center, at 16 pixels per world unit, and
 * records the light in a fixed pool of 64. end() closes the batch and copies references to the
 * recorded lights into renderingLights. apply() then reads those lights together with ambientColor
 * and multiplierColor to produce a packed vertex color.
 */
package com.pridanix.client.game.light;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;

public class LightMap implements Disposable {

    /**
     * Packed opaque white, returned unchanged for the selected entity.
     */
    private static final float WHITE = Color.WHITE.toFloatBits();

    /**
     * Pixel sizes of the light window; BOUNDS equals SIZE / SCALE, so 256 / 16 gives 16 world
     * units.
     */
    public static final int HALF_SIZE = 128;
    public static final int SIZE = 256;

    public static final float HALF_BOUNDS = 8;
    public static final float BOUNDS = 16;

    public static final float SCALE = 16;

    public final Color ambientColor = new Color();
    /**
     * Starts at one in every channel so apply leaves colors unscaled until Renderer changes it.
     */
    public final Color multiplierColor = new Color(1, 1, 1, 1);

    private float white = Color.WHITE.toFloatBits();

    public float centerX;
    public float centerY;
    /**
     * Lower-left world corner of the window, set in begin() as the center minus HALF_BOUNDS.
     */
    public float originX;
    public float originY;

    /**
     * References to the pooled Light objects recorded before the last end(); later add calls reuse
     * those same objects.
     */
    private final Array<Light> renderingLights = new Array<>();
    private final Light[] lights;
    public int lightCount;

    private final SpriteBatch batch;

    public LightMap() {
        batch = new SpriteBatch();
        batch.enableBlending();
        // Additive blending, so overlapping lights add up their brightness in the buffer.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        lights = new Light[64];
        for (int i = 0; i < lights.length; i ++) {
            lights[i] = new Light();
        }
    }

    public void add(float x, float y, float range) {
        add(x, y, range, white, 1, 1, 1);
    }

    public void add(float x, float y, float range, float color, float r, float g, float b) {
        // Example: with centerX 10 and x 12, screenX is 128 + 2.25 * 16 = 164; a range of 3 gives
        // 48 pixels.
        float scaledRange = range * SCALE;
        float screenX = HALF_SIZE + (x - centerX + 0.25f) * SCALE;
        float screenY = HALF_SIZE + (y - centerY - 0.25f) * SCALE;

        // Lights whose square lies wholly outside the window are neither drawn nor recorded, so
        // they never tint entities.
        if (screenX + scaledRange < 0 || screenX - scaledRange >= SIZE || screenY + scaledRange <= 0 || screenY - scaledRange >= SIZE) {
            return;
        }

        // Halving makes the drawn quad's side equal to range * SCALE, centered on the light; range
        // 3 gives a 48-pixel square.
        scaledRange /= 2;
        batch.setPackedColor(color);
        batch.draw(TerrainAssets.lightTexture, screenX - scaledRange, screenY - scaledRange, scaledRange * 2, scaledRange * 2);

        // Past 64 lights, a light is still drawn into the buffer but is ignored by apply.
        if (lightCount < lights.length) {
            Light light = lights[lightCount];
            light.x = x;
            light.y = y;
            // Stores the squared radius, (range / 2)², so apply can compare squared distances
            // without a square root; range 3 gives 2.25.
            light.range = range * range / 4;
            light.r = r;
            light.g = g;
            light.b = b;
            lightCount ++;
        }
    }

    public void add(float x, float y, float range, Color color) {
        add(x, y, range, color.toFloatBits(), color.r, color.g, color.b);
    }

    public float apply(Entity entity) {

        if (C.selected == entity) {
            // selected draw as is
            return WHITE;
        }

        // Base tint is the entity color plus ambient, scaled by ambient alpha and the per-channel
        // multiplier.
        float r = (entity.color.r + ambientColor.r) * ambientColor.a * multiplierColor.r;
        float g = (entity.color.g + ambientColor.g) * ambientColor.a * multiplierColor.g;
        float b = (entity.color.b + ambientColor.b) * ambientColor.a * multiplierColor.b;
        float a = entity.color.a;

        for (int i = 0; i < renderingLights.size; i ++) {
            Light light = renderingLights.get(i);

            float dx = entity.pos.x - light.x;
            float dy = entity.pos.y - light.y;

            float d2 = dx * dx + dy * dy;
            // Brightness falls off linearly in squared distance: with range 2.25 and d2 = 1, the
            // light adds (2.25 - 1) / 2.25 ≈ 0.56 of its color.
            if (d2 > 0) {
                float brightness = light.range - d2;
                if (brightness > 0) {
                    brightness = brightness / light.range;
                    r += light.r * brightness;
                    g += light.g * brightness;
                    b += light.b * brightness;
                }
            } else {
                r += light.r;
                g += light.g;
                b += light.b;
            }
        }

        // Packs the color as ABGR bytes, clamping each channel to at most 1; the mask clears the
        // lowest alpha bit, as libGDX Color.toFloatBits does, to keep the result from being a NaN
        // float.
        return Float.intBitsToFloat(
            (0xfeffffff) & (
            (int) (255 * a) << 24 |
            (int) (255 * (b > 1 ? 1 : b)) << 16 |
            (int) (255 * (g > 1 ? 1 : g)) << 8 |
            (int) (255 * (r > 1 ? 1 : r)))
        );
    }

    /**
     * Must be paired with end(); apply only sees lights recorded before the most recent end().
     */
    public void begin(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;

        this.originX = centerX - HALF_BOUNDS;
        this.originY = centerY - HALF_BOUNDS;

        FrameBuffers.lights.begin();

        Gdx.graphics.getGL20().glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Opaque black clear, so areas with no light stay dark.
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.graphics.getGL20().glEnable(GL20.GL_TEXTURE_2D);

        batch.begin();
        // Resetting the count makes this frame's lights overwrite the pool from its start.
        lightCount = 0;
    }

    @Override
    public void dispose() {
        batch.dispose();
    }

    public void end() {
        batch.end();
        FrameBuffers.lights.end();

        renderingLights.clear();
        for (int i = 0; i < lightCount; i ++) {
            renderingLights.add(lights[i]);
        }
    }

    public FrameBuffer getFrameBuffer() {
        return FrameBuffers.lights;
    }
}
