/*
 * Draws one large water quad at a fixed height of -0.05 with its own shader, sampling the water
 * texture on slot 0, with alpha blending switched on only around the draw. Its vertices and
 * indices are loaded once in the constructor.
 */
package app.world.render;

import app.game.EnvironmentState;
import app.render.TerrainTextures;
import d1.q_2;
import f1.p_2;
import particles.ParticleBatch;

public class WaterRenderer implements p1.e_2 {

    private final p_2 shader;
    private final d1.i_2 mesh;

    public WaterRenderer(TerrainChunks terrainChunks) {
        // For a world size of 256, size is 512 and each corner lies at -256 or 768 in x and z, so
        // the quad reaches well past the tile area.
        final float size = terrainChunks.settings.size * 2;
        final float waterHeight = -0.05f;

        short[] tri = new short[]{
                0, 1, 2,
                2, 3, 0,
        };
        float[] vertices = new float[]{
                size / 2 - size, waterHeight, size / 2 - size,
                size / 2 - size, waterHeight, size / 2 + size,
                size / 2 + size, waterHeight, size / 2 + size,
                size / 2 + size, waterHeight, size / 2 - size
        };

        String vertexShader = assets.TextFiles.read("water.vs");
        String fragmentShader = assets.TextFiles.read("water.fs");
        shader = new p_2(vertexShader, fragmentShader);
        if (!shader.U()) {
            throw new IllegalStateException("Shader: water - " + shader.R());
        }
        {
            mesh = new d1.i_2(true, 4, 6, new q_2(1, 3, "a_position"));
            mesh.Q(tri);
            mesh.R(vertices);
        }
    }

    @Override
    public void e() {
        mesh.e();
        shader.e();
    }

    public void render(d1.a_2 cam, EnvironmentState environment, ParticleBatch world) {
        final d1.b_2 worldColour = world.color;
        TerrainTextures.waterTexture.g(0);
        shader.m();
        shader.Y("u_worldView", cam.f);
        shader.e0("u_texture", 0);
        shader.b0("u_offset", 0, 0);
        shader.a0("u_time", environment.age * 0.2f);
        shader.d0("u_ambientColor", worldColour.a, worldColour.b, worldColour.c, worldColour.d);
        shader.a0("u_desaturation", environment.wetness);

        // blending: source alpha, one minus source alpha
        y0.i_2.g.glEnable(3042);
        y0.i_2.g.glBlendFunc(770, 771);

        mesh.N(shader, 4);

        // Blending is switched off again so passes drawn after the water start without it.
        y0.i_2.g.glDisable(3042);
    }
}
