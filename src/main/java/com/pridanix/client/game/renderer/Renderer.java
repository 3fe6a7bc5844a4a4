/*
 * Draws the world each frame while a vision is present. It sets the light map's ambient and
 * multiplier colors from the time of day and any warning level, then draws the terrain and then
 * the entities over it.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.util.DayColor;

public class Renderer implements Disposable {
    private final Camera camera;
    public final TerrainRenderer terrainRenderer;
    private final EntityRenderer entityRenderer;

    /**
     * Cached ambient color, recomputed only when the world state changes.
     */
    private final Color ambientColor = new Color();
    public boolean dayTimeChanged = true;

    public Renderer(Camera camera) {
        this.camera = camera;
        terrainRenderer = new TerrainRenderer();
        entityRenderer = new EntityRenderer();
    }

    @Override
    public void dispose() {
        terrainRenderer.dispose();
        entityRenderer.dispose();
    }

    public void render() {

        if (C.vision != null) {

            if (C.vision.worldStateChanged) {
                C.vision.worldStateChanged = false;
                DayColor.calculateAmbientColor(ambientColor, C.vision.worldState.time);
            }

            // Copied every frame because the warning tint changes C.lights.ambientColor in place;
            // without the copy the tint would build up.
            C.lights.ambientColor.set(ambientColor);

            // A warning lowers green and blue; a warning of 0.25 gives a multiplier of (1, 0.75,
            // 0.75).
            if (C.environment.warning > 0) {
                C.lights.multiplierColor.r = 1;
                C.lights.multiplierColor.g = 1 - C.environment.warning;
                C.lights.multiplierColor.b = 1 - C.environment.warning;

                DayColor.applyWarningColor(C.lights.ambientColor, C.environment.warning);
            } else {
                C.lights.multiplierColor.r = 1;
                C.lights.multiplierColor.g = 1;
                C.lights.multiplierColor.b = 1;
            }

            // Terrain is drawn first so entities appear over it.
            terrainRenderer.render(camera.combined, C.lights);
            entityRenderer.render(C.vision.layers);
        }
    }
}
