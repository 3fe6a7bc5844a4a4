/*
 * Draws nearby particles into an offscreen 512 by 512 frame buffer as additively blended
 * light-texture squares placed relative to the player. WorldRenderer renders it each frame, then
 * binds its texture to the slot after the terrain textures for the terrain pass.
 */
package app.world.render;

import app.game.CharacterActor;
import app.render.TerrainTextures;
import d1.j_2;
import d1.k_2;
import d1.m_2;
import particles.Particle;
import particles.ParticleBatch;

public class LightMap implements p1.e_2 {

    private final f1.b_2 frameBuffer;
    private final e1.g_2 batch;

    public LightMap() {
        frameBuffer = new f1.b_2(k_2.c_2.RGBA8888, 512, 512, false);
        {
            m_2 tex = frameBuffer.z();
            tex.u(m_2.a_2.Linear, m_2.a_2.Linear);
            tex.v(m_2.b_2.ClampToEdge, m_2.b_2.ClampToEdge);
        }
        d1.a_2 camera = new j_2(512, 512);
        batch = new e1.g_2();
        batch.L(camera.f);
        batch.i();
        // additive blending: source alpha, one
        batch.o(770, 1);
    }

    @Override
    public void e() {
        batch.e();
        frameBuffer.e();
    }

    public void bindTexture(int textureSlot) {
        frameBuffer.z().g(textureSlot);
    }

    public void render(CharacterActor pers, ParticleBatch particleBatch) {
        frameBuffer.G();
        y0.i_2.g.glClearColor(0.0f, 0.0f, 0.0f, 1f);
        // clear color and depth buffers
        y0.i_2.g.glClear(16640);

        batch.G();
        for (int i = 0; i < particleBatch.count; i++) {
            Particle p = particleBatch.particles[i];
            // Offsets from the player are scaled by 16 per world unit; a size-2 particle at (10.5,
            // 4) with the player at (10, 5) becomes a 32-unit square starting at (-8, -32).
            float x = 16f * (p.posX - pers.position.m);
            float y = 16f * (p.posY - pers.position.n);
            float size = p.size * 16f;
            float s2 = size / 2f;
            batch.H(p.angle, p.velocityX, p.velocityY, 1f);
            batch.h(TerrainTextures.lightTexture, x - s2, y - s2, size, size);
        }
        batch.end();

        frameBuffer.end();
    }
}
