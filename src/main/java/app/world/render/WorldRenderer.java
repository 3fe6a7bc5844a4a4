/*
 * Owns the terrain data and the water, terrain, light-map and entity renderers, builds them from
 * one world definition and draws a frame in a fixed order: light map, nearby terrain chunks,
 * water, then entities. The terrain chunks are built first because the water and terrain renderers
 * read their size, vertex count and index table.
 */
package app.world.render;

import app.game.CharacterActor;
import app.game.EnvironmentState;
import app.render.TerrainTextures;
import particles.ParticleBatch;
import world.WorldDefinition;

public class WorldRenderer implements p1.e_2 {


    final TerrainChunks terrain;
    private final ParticleBatch world;
    final WaterRenderer water;
    final TerrainRenderer terrainRenderer;
    final LightMap lightMap;
    public final EntityRenderer entityRenderer;

    public WorldRenderer(WorldDefinition worldDefinition, CharacterActor pers, ParticleBatch world) {
        this.terrain = new TerrainChunks(worldDefinition);
        this.world = world;
        water = new WaterRenderer(terrain);
        terrainRenderer = new TerrainRenderer(terrain);
        lightMap = new LightMap();
        entityRenderer = new EntityRenderer(pers, world);
    }

    @Override
    public void e() {
        water.e();
        terrainRenderer.e();
        terrain.e();
        entityRenderer.e();
        lightMap.e();
    }


    public void render(CharacterActor pers, EnvironmentState state) {
        p1.a_2<TerrainChunks.TerrainChunk> array = terrain.chunksAround(pers.position.m, pers.position.n);

        // The light map takes the first slot after the terrain textures, matching the s_lightMap
        // value set in TerrainRenderer.
        int lightTextureSlot = TerrainTextures.textures.n;

        lightMap.render(pers, world);
        lightMap.bindTexture(lightTextureSlot);
        for (TerrainChunks.TerrainChunk c : array) {
            terrainRenderer.renderChunk(c, pers, state, world);
        }

        water.render(pers, state, world);
        entityRenderer.render(pers, state);
    }
}
