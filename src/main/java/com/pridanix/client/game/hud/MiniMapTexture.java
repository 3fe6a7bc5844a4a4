/*
 * Builds the minimap image from the terrain grid. Each tile becomes one pixel in its DNA colour,
 * the pixels are uploaded into a static Texture, and the texture is wrapped as a Drawable for the
 * HUD. create replaces both statics; dispose frees only the texture.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.util.DnaUtils;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;

public class MiniMapTexture {
    public static Texture texture;
    public static Drawable textureRegion;

    /**
     * Writes one pixel per tile in its DNA colour, read as data[y][x], so row 0 of the terrain is
     * the top row of the map. Nearest filtering keeps each tile a sharp square when scaled.
     */
    public static void create(Terrain terrain) {
        Pixmap pixmap = new Pixmap(terrain.size, terrain.size, Pixmap.Format.RGBA8888);
        // One Color instance is passed to every DnaUtils.color call, so no new object is made per
        // tile.
        Color color = new Color();
        for (int x = 0; x < terrain.size; ++x) {
            for (int y = 0; y < terrain.size; ++y) {
                pixmap.setColor(DnaUtils.color(DnaMap.get(terrain.data[y][x]), color));
                pixmap.drawPixel(x, y);
            }
        }
        // The pixmap is drawn into the texture, which uploads the pixels; after that the pixmap is
        // no longer needed and is disposed.
        texture = new Texture(terrain.size, terrain.size, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // Clamping keeps samples at the border from wrapping around to tiles on the opposite edge.
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        texture.draw(pixmap, 0, 0);
        pixmap.dispose();

        // The region covers the whole texture, one texel per tile.
        textureRegion = new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * Clears only texture; textureRegion keeps its last value.
     */
    public static void dispose() {
        // A second call does nothing, because texture is already null.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }
}
