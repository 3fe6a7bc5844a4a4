/*
 * Draws terrain chunks one at a time through a single mesh sized for one chunk, using the index
 * table from TerrainChunks and a four-float position attribute matching the chunk vertex layout.
 * renderChunk refills that mesh with the given chunk's vertices on every call, so chunks are drawn
 * in sequence.
 */
package app.world.render;

import app.game.CharacterActor;
import app.game.EnvironmentState;
import app.render.TerrainTextures;
import d1.q_2;
import f1.p_2;
import particles.ParticleBatch;

public class TerrainRenderer implements p1.e_2 {

    private final p_2 shader;
    private final d1.i_2 mesh;

    public TerrainRenderer(TerrainChunks terrain) {
        String vertexShader = assets.TextFiles.read("terrain2.vs");
        String fragmentShader = assets.TextFiles.read("terrain2.fs");
        shader = new p_2(vertexShader, fragmentShader);
        if (!shader.U()) {
            throw new IllegalStateException("Shader: terrain - " + shader.R());
        }
        {
            mesh = new d1.i_2(false, terrain.vertexCount, terrain.indices.length, new q_2(1, 4, "a_position"));
            mesh.Q(terrain.indices);
        }
    }

    @Override
    public void e() {
        mesh.e();
        shader.e();
    }

    public void renderChunk(TerrainChunks.TerrainChunk terrainChunk, CharacterActor pers, EnvironmentState environment, ParticleBatch world) {
        final d1.b_2 worldColour = world.color;

        for (int i = 0; i < TerrainTextures.textures.n; i++) {
            TerrainTextures.textures.get(i).g(i);
        }

        shader.m();
        shader.e0("s_texture0", 0);
        shader.e0("s_texture1", 1);
        shader.e0("s_texture2", 2);
        shader.e0("s_texture3", 3);
        shader.e0("s_texture4", 4);
        // The light map sits one slot past the terrain textures, the same slot WorldRenderer binds
        // it to.
        shader.e0("s_lightMap", TerrainTextures.textures.n);
        shader.d0("u_ambientColor", worldColour.a, worldColour.b, worldColour.c, worldColour.d);
        // Player position relative to the chunk origin, shifted by 16; a player at (70, 40) over
        // the chunk at (64, 32) gives (-10, -8).
        shader.c0("u_light", pers.position.m - 16.0f - terrainChunk.originX, pers.position.n - 16.0f - terrainChunk.originY, 32.0f);
        shader.b0("u_offset", 1.0f * terrainChunk.originX, 1.0f * terrainChunk.originY);
        shader.a0("u_size", terrainChunk.size / 4f);
        shader.a0("u_desaturation", environment.wetness);
        shader.Y("u_worldView", pers.worldView);

        mesh.R(terrainChunk.vertices);

        // depth test
        y0.i_2.g.glEnable(2929);

        mesh.N(shader, 4);
    }
}
