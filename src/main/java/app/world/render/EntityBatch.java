/*
 * Batches sprite quads into one vertex array and hands them to a mesh in one submission per run of
 * sprites sharing a sprite.index. Callers go begin(shader), then draw or drawAll, then end. Each
 * quad's four corners are rotated 45 degrees about the Y axis and tilted to rise 0.4 units per
 * unit along -Z. begin zeroes GameManager.screenHeight and each non-empty flush adds one to it.
 */
package app.world.render;

import app.render.SpriteFrame;
import d1.q_2;
import f1.p_2;
import game.GameManager;
import h1.l_2;
import logging.AppLog;

public class EntityBatch implements p1.e_2 {

    // 45 degrees in radians
    static float rotationAngle = 0.7853982F;
    static float rotationCos = h1.f_2.c(rotationAngle);
    static float rotationSin = h1.f_2.p(rotationAngle);

    /**
     * Filled by draw as 7 floats per vertex and 4 vertices per sprite, in the order x, y, z,
     * color, emission, u, v; vertexFloats is the fill position.
     */
    public float[] vertices;
    public short[] indices;
    public int indicesPerSprite;
    public int floatsPerVertex;
    public int spriteCount;
    public int vertexFloats;
    private int textureHandle;
    private int capacity = 200;
    private d1.i_2 mesh;
    private p_2 shader;
    public int maxVertices;
    public int maxIndices;
    private final l_2 corner0;
    private final l_2 corner1;
    private final l_2 corner2;
    private final l_2 corner3;
    private final l_2 offset;

    public EntityBatch() {
        textureHandle = -1;
        resize();
        corner0 = new l_2();
        corner1 = new l_2();
        corner2 = new l_2();
        corner3 = new l_2();
        offset = new l_2();
    }

    /**
     * Skips the call when no texture index is set or nothing is queued; afterwards reset clears
     * the count, the fill position and the texture index.
     */
    private void flush() {
        if (textureHandle == -1) return;
        if (spriteCount == 0) return;

        shader.e0("u_texture", textureHandle);
        mesh.S(vertices, 0, vertexFloats);
        mesh.O(shader, 4, 0, spriteCount * indicesPerSprite);
        GameManager.screenHeight++;
        reset();
    }

    /**
     * Adds room for 50 sprites per call, so the constructor's call takes capacity from 200 to 250,
     * giving 1000 vertices, 1500 indices and 7000 floats. Queued vertices are copied because
     * resize runs mid-batch, while the index table depends only on capacity and is rebuilt.
     */
    private void resize() {
        capacity += 50;
        maxVertices = capacity * 4;
        maxIndices = capacity * 6;

        floatsPerVertex = 7;
        indicesPerSprite = 6;

        float[] tempVertices = new float[floatsPerVertex * maxVertices];
        if (vertices != null) System.arraycopy(vertices, 0, tempVertices, 0, vertices.length);
        vertices = tempVertices;

        indices = new short[maxIndices];
        short j = 0;
        // Sprite k uses vertices 4k to 4k+3 as triangles (0,2,1) and (1,2,3) relative to its base,
        // so the second sprite gets 4,6,5 and 5,6,7.
        for (short i = 0; i < indices.length; i += indicesPerSprite, j += 4) {
            short base = j;
            //0,2,1
            //1,2,3
            indices[i] = base;
            indices[i + 1] = (short) (base + 2);
            indices[i + 2] = (short) (base + 1);
            indices[i + 3] = (short) (base + 1);
            indices[i + 4] = (short) (base + 2);
            indices[i + 5] = (short) (base + 3);
        }

        if (mesh != null) mesh.e();

        mesh = new d1.i_2(false, maxVertices, maxIndices, new q_2(1, 3, "a_position"), new q_2(4, 4, "a_color"), new q_2(4, 4, "a_emission"),
                new q_2(16, 2, "a_texCoord"));
        mesh.Q(indices);

        AppLog.logger.info("[EntityRendererData] capacity increased to " + capacity + " maxVertices=" + maxVertices + " maxIndices=" + maxIndices);
    }

    /**
     * Leaves y unchanged; since both factors are about 0.7071, (1, 0, 0) becomes about (0.7071, 0,
     * 0.7071).
     */
    private static void rotateInto(float x0, float y0, float z0, l_2 dest) {
        //rotate around the Y axis
        //+x is at 45 degrees around the Y axis
        dest.m = x0 * rotationCos - z0 * rotationSin;
        dest.n = y0;
        dest.o = x0 * rotationSin + z0 * rotationCos;
    }

    private void reset() {
        spriteCount = 0;
        vertexFloats = 0;
        textureHandle = -1;
    }

    @Override
    public void e() {
        if (mesh != null) {
            mesh.e();
        }
    }

    public void end() {
        flush();
    }

    /**
     * flush reads this shader, so begin must come before the first draw.
     */
    public void begin(p_2 shader) {
        this.shader = shader;
        reset();
        GameManager.screenHeight = 0;
    }


    public void draw(EntityDrawable drawable) {
        SpriteFrame sprite = drawable.sprite;
        if (sprite == null) {
            throw new IllegalStateException("[EntityRendererData] Invalid sprite for " + drawable);
        }
        // A new texture index first flushes the quads queued for the old one, since a flush sets
        // one u_texture value; the resize below keeps pending quads in the same batch instead.
        if (sprite.index != textureHandle) {
            flush();
            textureHandle = sprite.index;
        }
        if (spriteCount >= capacity) {
            resize();
        }

        {
            // For origin (2, 1) at scale 1: x0 = 2, y0a = 1 and y0b = 0.4, so corner1 is (2, 0.4,
            // -1) before rotation.
            float x0 = sprite.originX * drawable.scaleX;
            float y0a = sprite.originY * drawable.scaleY;
            float y0b = 0.4f * y0a;
            rotateInto(x0, 0, 0, corner0);
            rotateInto(x0, y0b, -y0a, corner1);
            rotateInto(0, 0, 0, corner2);
            rotateInto(0, y0b, -y0a, corner3);
            float xoffset = sprite.scaleX + drawable.offsetX;
            float yoffset = sprite.scaleY + drawable.offsetY;
            rotateInto((xoffset * drawable.scaleX - 0.5f * drawable.scaleX), drawable.scaleY * yoffset * 0.4f, -drawable.scaleY * yoffset, offset);
        }

        float ox = offset.m + drawable.posX + drawable.rotation;
        float oy = offset.n;
        float oz = offset.o + drawable.posY - drawable.rotation;
        float color = drawable.colorMul.j();
        float emission = drawable.colorAdd.j();

        // Corners 0 and 1 take u, 2 and 3 take u2; corners 0 and 2 take v, 1 and 3 take v2.
        int idx = vertexFloats;
        vertices[idx++] = ox + corner0.m;
        vertices[idx++] = oy + corner0.n;
        vertices[idx++] = oz + corner0.o;
        vertices[idx++] = color;
        vertices[idx++] = emission;
        vertices[idx++] = sprite.u;
        vertices[idx++] = sprite.v;
        vertices[idx++] = ox + corner1.m;
        vertices[idx++] = oy + corner1.n;
        vertices[idx++] = oz + corner1.o;
        vertices[idx++] = color;
        vertices[idx++] = emission;
        vertices[idx++] = sprite.u;
        vertices[idx++] = sprite.v2;
        vertices[idx++] = ox + corner2.m;
        vertices[idx++] = oy + corner2.n;
        vertices[idx++] = oz + corner2.o;
        vertices[idx++] = color;
        vertices[idx++] = emission;
        vertices[idx++] = sprite.u2;
        vertices[idx++] = sprite.v;
        vertices[idx++] = ox + corner3.m;
        vertices[idx++] = oy + corner3.n;
        vertices[idx++] = oz + corner3.o;
        vertices[idx++] = color;
        vertices[idx++] = emission;
        vertices[idx++] = sprite.u2;
        vertices[idx++] = sprite.v2;
        vertexFloats = idx;

        spriteCount += 1;
    }

    public void drawAll(SpriteBuffer sprites) {
        for (int j = 0; j < sprites.count; j++) {
            draw(sprites.sprites[j]);
        }
    }
}
