/*
 * Collects textured quads on the CPU for EntityRenderer to draw in one mesh call. Each quad is
 * four vertices of six floats (x, y, z, packed color, u, v) plus six indices forming two
 * triangles. count tracks quads and length tracks floats written. When count reaches capacity, the
 * buffers grow by 50 quads, keep the vertices already written and set capacityChanged so the
 * renderer rebuilds its mesh. Each quad is an upright sprite rotated 45° about the vertical axis
 * by offset(), placed at the entity's position shifted by its height.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.light.LightMap;

import fabrica.ge.Ge;

public class EntityRendererData {

    private static final float WHITE = Color.WHITE.toFloatBits();
    /**
     * Translucent gray tint used for blood marks.
     */
    private static final float BLOOD = new Color(0.7f, 0.7f, 0.7f, 0.5f).toFloatBits();

    /**
     * Entity tints are computed by C.lights.
     */
    private final LightMap lights = C.lights;

    public short[] indices;
    public int indexSize;
    public int maxIndices;

    public float[] vertices;
    public int vertexSize;
    public int maxVertices;

    public int count;
    public int length;
    /**
     * Reused entities, repositioned for each drop shadow or blood mark on layer 0.
     */
    private Entity shadow;
    private Entity blood;

    private int capacity;
    public boolean capacityChanged;

    private final Vector3 v1;
    private final Vector3 v2;
    private final Vector3 v3;
    private final Vector3 v4;

    public EntityRendererData(LightMap lights) {
        shadow = new Entity();
        shadow.active = true;
        shadow.scale.set(1, 1);
        shadow.sprite = EntityAssets.shadow;

        blood = new Entity();
        blood.active = true;
        blood.scale.set(1, 1);
        blood.sprite = EntityAssets.blood;

        // Starts at 200 and is raised to 250 by increaseCapacity: 1000 vertices, 1500 indices and
        // 6000 floats.
        capacity = 200;
        capacityChanged = true;

        increaseCapacity();

        v1 = new Vector3();
        v2 = new Vector3();
        v3 = new Vector3();
        v4 = new Vector3();
    }

    private void increaseCapacity() {
        capacityChanged = true;
        capacity += 50;

        maxVertices = capacity * 4;
        maxIndices = capacity * 6;

        vertexSize = 6;
        indexSize = 6;

        float[] oldVertices = vertices;
        vertices = new float[(vertexSize) * maxVertices];

        // Growth can happen mid-frame, so quads already written must be copied into the larger
        // array.
        if (oldVertices != null)
            System.arraycopy(oldVertices, 0, vertices, 0, oldVertices.length);

        indices = new short[maxIndices];

        // Quad k uses vertices 4k to 4k+3 in the triangles (0,2,1) and (1,2,3); the short type
        // holds vertex numbers only up to 32767, which is 8192 quads.
        for (int i = 0, j = 0; i < indices.length; i += indexSize, j += 4) {
            indices[i] = (short)(j);
            indices[i + 1] = (short)(j + 2);
            indices[i + 2] = (short)(j + 1);
            indices[i + 3] = (short)(j + 1);
            indices[i + 4] = (short)(j + 2);
            indices[i + 5] = (short)(j + 3);
        }

        Ge.log.v("Render capacity increased to " + capacity);
    }

    /**
     * A 45° angle, so cos and sin are both about 0.7071.
     */
    static float HPI = (MathUtils.PI / 4);
    static float cos = MathUtils.cos(HPI);
    static float sin = MathUtils.sin(HPI);

    /**
     * Rotates (a, c) in the x–z plane and scales b by cos; offset(0.5, 0, 0) gives roughly (0.354,
     * 0, 0.354).
     */
    private static void offset(float a, float b, float c, Vector3 v) {
        v.x = cos * a - sin * c;
        v.y = cos * b;
        v.z = sin * a + cos * c;
    }

    public void draw(Array<Entity> entities, int layer) {
        // Sorts the caller's array in place using Entity's ordering, which sets the drawing order
        // within the layer.
        entities.sort();
        for (int i = 0; i < entities.size; i++) {
            Entity e = entities.get(i);

            // On layer 0, a shadowed or bleeding entity is replaced by its shadow or blood quad
            // and is not drawn itself.
            if (layer == 0) {
                if (e.shadowed) {
                    shadow.scale.x = e.scale.x;
                    shadow.scale.y = e.scale.y;
                    shadow.pos.x = e.pos.x;
                    shadow.pos.y = e.pos.y;
                    draw(shadow, shadow.sprite, WHITE);
                    continue;
                } else if (e.blood) {
                    blood.scale.x = e.scale.x;
                    blood.scale.y = e.scale.y;
                    blood.pos.x = e.pos.x;
                    blood.pos.y = e.pos.y;
                    draw(blood, blood.sprite, BLOOD);
                    continue;
                }
            }

            // Grows the buffers before writing, so the quad's 24 floats always fit.
            if (count >= capacity)
                increaseCapacity();

            Sprite s = e.sprite;
            float color = lights.apply(e);

            // The quad is scale.x wide; for scale (1, 1), v2 = offset(0.5, 0.5, -1) gives about
            // (1.06, 0.35, -0.35).
            float x1 = e.scale.x * 0.5f;
            float y1 = e.scale.y;
            float y2 = e.scale.y * 0.5f;

            // A negative y scale flips the quad, so the base corners become v2 and v4 instead of
            // v1 and v3.
            if (e.scale.y >= 0) {
                offset(+x1, 0, 0, v1);
                offset(+x1, +y2, -y1, v2);
                offset(-x1, 0, 0, v3);
                offset(-x1, +y2, -y1, v4);
            } else {
                offset(x1, -y2, y1, v1);
                offset(x1, 0, 0, v2);
                offset(-x1, -y2, y1, v3);
                offset(-x1, 0, 0, v4);
            }

            // Height moves the quad diagonally, adding to x and subtracting from z.
            float x = e.pos.x + e.height;
            float z = e.pos.y - e.height;

            vertices[length++] = x + v1.x;
            vertices[length++] = 0 + v1.y;
            vertices[length++] = z + v1.z;
            vertices[length++] = color;
            // Corners map as v1 to (u2, v2), v2 to (u2, v), v3 to (u, v2) and v4 to (u, v).
            vertices[length++] = s.u2;
            vertices[length++] = s.v2;

            vertices[length++] = x + v2.x;
            vertices[length++] = 0 + v2.y;
            vertices[length++] = z + v2.z;
            vertices[length++] = color;
            vertices[length++] = s.u2;
            vertices[length++] = s.v;

            vertices[length++] = x + v3.x;
            vertices[length++] = 0 + v3.y;
            vertices[length++] = z + v3.z;
            vertices[length++] = color;
            vertices[length++] = s.u;
            vertices[length++] = s.v2;

            vertices[length++] = x + v4.x;
            vertices[length++] = 0 + v4.y;
            vertices[length++] = z + v4.z;
            vertices[length++] = color;
            vertices[length++] = s.u;
            vertices[length++] = s.v;

            count++;

            // Equipment is a second quad with the same geometry and tint, written after the body
            // so it draws on top.
            if (e.equipSprite != null)
                draw(e, e.equipSprite, color);
        }
    }

    /**
     * Writes one quad with the given sprite and color; lights are not applied.
     */
    public void draw(Entity e, Sprite s, float color) {

        if (count >= capacity)
            increaseCapacity();

        float x1 = e.scale.x * 0.5f;
        float y1 = e.scale.y;
        float y2 = e.scale.y * 0.5f;

        if (e.scale.y >= 0) {
            offset(+x1, 0, 0, v1);
            offset(+x1, +y2, -y1, v2);
            offset(-x1, 0, 0, v3);
            offset(-x1, +y2, -y1, v4);
        } else {
            offset(x1, -y2, y1, v1);
            offset(x1, 0, 0, v2);
            offset(-x1, -y2, y1, v3);
            offset(-x1, 0, 0, v4);
        }

        float x = e.pos.x + e.height;
        float z = e.pos.y - e.height;

        vertices[length++] = x + v1.x;
        vertices[length++] = 0 + v1.y;
        vertices[length++] = z + v1.z;
        vertices[length++] = color;
        vertices[length++] = s.u2;
        vertices[length++] = s.v2;

        vertices[length++] = x + v2.x;
        vertices[length++] = 0 + v2.y;
        vertices[length++] = z + v2.z;
        vertices[length++] = color;
        vertices[length++] = s.u2;
        vertices[length++] = s.v;

        vertices[length++] = x + v3.x;
        vertices[length++] = 0 + v3.y;
        vertices[length++] = z + v3.z;
        vertices[length++] = color;
        vertices[length++] = s.u;
        vertices[length++] = s.v2;

        vertices[length++] = x + v4.x;
        vertices[length++] = 0 + v4.y;
        vertices[length++] = z + v4.z;
        vertices[length++] = color;
        vertices[length++] = s.u;
        vertices[length++] = s.v;

        count++;
    }

    /**
     * Keeps the buffers and capacity; only the write positions restart.
     */
    public void reset() {
        count = 0;
        length = 0;
    }
}
