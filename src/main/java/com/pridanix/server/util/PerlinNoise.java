package com.pridanix.server.util;

import java.util.Random;

/**
 * Perlin noise generator based on random permutation and gradient tables.
 */
public class PerlinNoise
{

    private static final int BLOCK_SIZE = 4096;

    /**
     * Masks a lattice coordinate to the range 0..255.
     */
    private static final int BYTE_MASK = 255;

    private static final int DEFAULT_SAMPLE_SIZE = 256;
    private static final int DEFAULT_SEED = 100;
    /**
     * Size of the permutation and gradient tables.
     */
    private static final int TABLE_SIZE = 4096;
    /**
     * 1D gradient table.
     */
    private float[] gradient1D;
    /**
     * 2D gradient table of normalized vectors.
     */
    private float[][] gradient2D;
    /**
     * 3D gradient table of normalized vectors.
     */
    private float[][] gradient3D;
    /**
     * Permutation table used to pick gradients.
     */
    private int[] permutation;

    /**
     * This Random is unseeded, so two instances give different tables and different noise even for
     * the same seed argument.
     */
    Random random = new Random();

    private int[] initialPermutation = new int[512];

    public PerlinNoise()
    {
        this(DEFAULT_SEED);
    }

    /**
     * Shuffles the initial permutation and builds the tables. The seed is currently not used.
     */
    public PerlinNoise(final int seed)
    {
        int i;
        for (i = 0; i < DEFAULT_SAMPLE_SIZE; i++)
        {
            initialPermutation[i] = i;
        }

        // Swaps each slot from 255 down to 1 with a random slot chosen from all 256.
        while (--i > 0)
        {
            final int k = initialPermutation[i];
            final int j = random(DEFAULT_SAMPLE_SIZE);
            initialPermutation[i] = initialPermutation[j];
            initialPermutation[j] = k;
        }

        initPerlin1();
    }

    /**
     * Creates the permutation table and the 1D, 2D and 3D gradient tables with random values.
     */
    private void initPerlin1()
    {
        // Each table holds 2 * TABLE_SIZE + 2 entries. The first TABLE_SIZE are filled at random
        // and then copied after themselves, so indexes up to 8193 stay in bounds.
        permutation = new int[TABLE_SIZE * 2 + 2];

        gradient3D = new float[TABLE_SIZE * 2 + 2][3];
        gradient2D = new float[TABLE_SIZE * 2 + 2][2];
        gradient1D = new float[TABLE_SIZE * 2 + 2];

        int i;
        for (i = 0; i < TABLE_SIZE; i++)
        {
            permutation[i] = i;

            // random(8192) - 4096, divided by 4096, falls in [-1, 1); e.g. 6144 gives 0.5.
            gradient1D[i] = (random(TABLE_SIZE * 2) - TABLE_SIZE) / (float) (TABLE_SIZE);

            for (int j = 0; j < 2; j++)
            {
                gradient2D[i][j] = (random(TABLE_SIZE * 2) - TABLE_SIZE) / (float) (TABLE_SIZE);
            }
            normalize2(gradient2D[i]);

            for (int j = 0; j < 3; j++)
            {
                gradient3D[i][j] = (random(TABLE_SIZE * 2) - TABLE_SIZE) / (float) (TABLE_SIZE);
            }
            normalize3(gradient3D[i]);
        }

        // Shuffle the permutation table
        while (--i > 0)
        {
            final int k = permutation[i];
            final int j = random(TABLE_SIZE);
            permutation[i] = permutation[j];
            permutation[j] = k;
        }

        // Repeat the tables after the first half so lookups past the end wrap around
        for (i = 0; i < TABLE_SIZE + 2; i++)
        {
            // When i is TABLE_SIZE or TABLE_SIZE + 1, the source is itself a copy, so entries 8192
            // and 8193 equal entries 0 and 1.
            permutation[TABLE_SIZE + i] = permutation[i];

            gradient1D[TABLE_SIZE + i] = gradient1D[i];

            for (int j = 0; j < 2; j++)
            {
                gradient2D[TABLE_SIZE + i][j] = gradient2D[i][j];
            }

            for (int j = 0; j < 3; j++)
            {
                gradient3D[TABLE_SIZE + i][j] = gradient3D[i][j];
            }
        }

    }

    /**
     * Linear interpolation from b to c by the factor a.
     */
    private float lerp(final float a, final float b, final float c)
    {
        // a = 0 returns b, and a = 1 returns c.
        return (c - b) * a + b;
    }

    /**
     * Normalizes a 2D vector in place.
     */
    private void normalize2(final float[] v)
    {
        final float s = (float) (1.0d / Math.sqrt(v[0] * v[0] + v[1] * v[1]));
        v[0] = v[0] * s;
        v[1] = v[1] * s;
    }

    /**
     * Normalizes a 3D vector in place.
     */
    private void normalize3(final float[] v)
    {
        final float s = (float) (1.0d / Math
                .sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
        v[0] = v[0] * s;
        v[1] = v[1] * s;
        v[2] = v[2] * s;
    }


    private int random(int maxLimit)
    {
        return random.nextInt(maxLimit);
    }

    /**
     * Smoothstep curve 3a^2 - 2a^3 used to ease the interpolation factor.
     */
    private float sCurve(final float a)
    {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1. Its slope is zero at both ends, so adjacent cells
        // join smoothly.
        return (a * a * (3.0f - 2.0f * a));
    }

    /**
     * Returns the 2D Perlin noise value at the given coordinates.
     */
    public float noise2(float x, float y)
    {
        // Shifting by TABLE_SIZE keeps inputs down to -4096 positive, so the int cast floors. E.g.
        // x = -0.25 becomes 4095.75, giving i0 = 255 and rx0 = 0.75.
        final float shiftedX = x + TABLE_SIZE;
        // The mask wraps lattice coordinates every 256 units, so the noise repeats with period 256
        // on each axis.
        final int i0 = ((int) shiftedX) & (BYTE_MASK);
        final int i1 = (i0 + 1) & (BYTE_MASK);
        final float rx0 = shiftedX - (int) shiftedX;
        final float rx1 = rx0 - 1.0f;

        y = y + TABLE_SIZE;
        final int j0 = ((int) y) & (BYTE_MASK);
        final int j1 = (j0 + 1) & (BYTE_MASK);
        final float ry0 = y - (int) y;
        final float ry1 = ry0 - 1.0f;

        // p0 and p1 are below 4096 and j0 and j1 are below 256, so p + j never exceeds 4350.
        final int p0 = permutation[i0];
        final int p1 = permutation[i1];

        // Gradient indices of the four cell corners
        final int b00 = permutation[p0 + j0];
        final int b10 = permutation[p1 + j0];
        final int b01 = permutation[p0 + j1];
        final int b11 = permutation[p1 + j1];

        final float sx = sCurve(rx0);
        final float sy = sCurve(ry0);

        // Dot products of the corner gradients with the offsets
        float u00 = gradient2D[b00][0] * rx0 + gradient2D[b00][1] * ry0;
        // rx1 and ry1 are offsets from the far corners and lie in [-1, 0).
        final float u10 = gradient2D[b10][0] * rx1 + gradient2D[b10][1] * ry0;
        final float u01 = gradient2D[b01][0] * rx0 + gradient2D[b01][1] * ry1;
        final float u11 = gradient2D[b11][0] * rx1 + gradient2D[b11][1] * ry1;

        u00 = lerp(sx, u00, u10);
        final float u01a = lerp(sx, u01, u11);

        // At integer x and y all offsets are zero, so the result there is 0.
        return lerp(sy, u00, u01a);
    }

}
