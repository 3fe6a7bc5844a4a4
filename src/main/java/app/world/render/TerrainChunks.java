/*
 * Splits a square tile world into 32 by 32 tile chunks, each holding a 33 by 33 vertex grid so
 * neighbouring chunks share edge rows, and builds one index table that fits every chunk. Vertex
 * values come from each tile's type plus two noise samples, with the noise seeded from the world
 * size. chunksAround picks four chunks near a position and returns them in one reused list, so
 * each call overwrites the last result.
 */
package app.world.render;

import app.model2.Character;
import noise.NoiseGenerator;
import tiles.TileTypes;
import world.WorldDefinition;

import java.util.Random;

public class TerrainChunks implements p1.e_2 {

    public final WorldDefinition settings;
    public int vertexCount;
    private final NoiseGenerator noise;
    private final TerrainChunk[] chunks;
    public final short[] indices;
    private final p1.a_2<TerrainChunk> visibleChunks;
    static final h1.j_2 scratch = new h1.j_2();

    public TerrainChunks(WorldDefinition worldDefinition) {
        visibleChunks = new p1.a_2<>();

        this.settings = worldDefinition;
        vertexCount = 33 * 33;
        {
            Random rand = new Random(settings.size);
            noise = new NoiseGenerator(rand, settings.size);
        }
        indices = buildIndices();

        // A world size of 256 gives 8 chunks per side and 64 in all, stored row by row with u as
        // the column.
        final int count = settings.size / 32;
        chunks = new TerrainChunk[count * count];
        for (int i = 0; i < chunks.length; i++) {
            int u = i % count;
            int v = i / count;
            chunks[i] = new TerrainChunk(u, v, vertexCount);
        }
    }

    private void markVisible(int u, int v) {
        int index = v * (settings.size / 32) + u;
        if (index < 0 || index >= chunks.length) return;
        visibleChunks.e(chunks[index]);
    }

    private short[] buildIndices() {
        short[] indices = new short[32 * 32 * 6];
        {
            // With rows of 33 vertices the first quad uses 0, 1, 34 and 34, 33, 0; all four
            // counters advance together, so each quad is the previous one shifted by one.
            short base = 0;
            short topLeft = 0 + 1;
            short topRight = 0 + 1 + 32 + 1;
            short bottomRight = 0 + 32 + 1;

            int i = 0;
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    indices[i++] = base;
                    indices[i++] = topLeft;
                    indices[i++] = topRight;

                    indices[i++] = topRight;
                    indices[i++] = bottomRight;
                    indices[i++] = base;

                    base += 1;
                    topLeft += 1;
                    topRight += 1;
                    bottomRight += 1;
                }
                // skip the last vertex of the row (33 vertices per row)
                base += 1;
                topLeft += 1;
                topRight += 1;
                bottomRight += 1;
            }
        }
        return indices;
    }

    @Override
    public void e() {
        for (TerrainChunk c : chunks) {
            if (c.mesh != null) c.mesh.e();
        }
    }

    public p1.a_2<TerrainChunk> chunksAround(float worldPosX, float worldPosY) {
        visibleChunks.clear();
        // Rounding finds the chunk corner nearest the position and marks the 2 by 2 block around
        // it; at (70, 40) that is u 2, v 1, giving chunks (2,1), (1,1), (2,0) and (1,0), which
        // cover x 32 to 96 and y 0 to 64.
        markVisible((Math.round(worldPosX / 32f)), (Math.round(worldPosY / 32f)));
        markVisible(((Math.round(worldPosX / 32f)) - 1), (Math.round(worldPosY / 32f)));
        markVisible((Math.round(worldPosX / 32f)), ((Math.round(worldPosY / 32f)) - 1));
        markVisible(((Math.round(worldPosX / 32f)) - 1), ((Math.round(worldPosY / 32f)) - 1));

        return visibleChunks;
    }

    class TerrainChunk {

        public final int size;
        public final int originX;
        public final int originY;
        public final float[] vertices;
        public f1.b_2 mesh;

        TerrainChunk(int u, int v, int vertexCount) {
            this.size = 32;
            this.vertices = new float[vertexCount * 4];
            this.originX = u * 32;
            this.originY = v * 32;
            int i = 0;
            for (int y = 0; y <= size; y++) {
                for (int x = 0; x <= size; x++) {
                    // Clamping keeps the 33rd row and column inside the tile array, so a chunk at
                    // the far edge repeats the last tile.
                    int cx = h1.f_2.b(originX + x, 0, settings.size - 1);
                    int cy = h1.f_2.b(originY + y, 0, settings.size - 1);

                    float noise1 = noise.sample((float) cx * 0.25f, (float) cy * 0.25f) * 0.1f;
                    float noise2 = noise.sample((float) cx * 0.175f, (float) cy * 0.175f) * 0.1f;

                    final Character c = TileTypes.get(settings.tiles[cy][cx]);

                    // Four floats per vertex: local x shifted by half a tile, c.gold plus noise,
                    // local y, and c.rank divided by 100 plus noise.
                    vertices[i++] = x + 0.5f;
                    vertices[i++] = c.gold + noise2;
                    vertices[i++] = y + 0;
                    vertices[i++] = c.rank / 100.f + noise1;
                }
            }
        }
    }
}
