package entity;

import java.util.Arrays;

import app.model2.Character;

/**
 * Tracks per-species creature counts for the world.
 * Counts are collected in {@code pending} and copied to {@code counts} on {@link #commit()}.
 */
public class DensityTracker {

    private int maxBucket = 0;
    /**
     * Bucket indexes must be in 0..4095; any other index throws ArrayIndexOutOfBoundsException.
     */
    private final int[] counts = new int[4096];
    private final int[] pending = new int[4096];

    /** Increments the pending count for {@code bucket} and tracks the highest bucket touched. */
    public void addPending(int bucket) {
        pending[bucket]++;
        if (bucket > this.maxBucket) {
            this.maxBucket = bucket;
        }
    }

    /**
     * Bypasses pending, so it does not move maxBucket.
     */
    public void increment(int bucket) {
        counts[bucket]++;
    }

    /** Zeros the pending buffer from index 0 to {@link #maxBucket}, then resets the high-water mark. */
    public void clearPending() {
        // Only indexes up to maxBucket can be nonzero, because addPending raises maxBucket for
        // every bucket it touches.
        Arrays.fill(pending, 0, maxBucket + 1, 0);
        maxBucket = 0;
    }

    /** Copies the pending buffer into the active {@code counts} array. */
    public void commit() {
        // Entries of counts above maxBucket take the zero values held in pending.
        System.arraycopy(pending, 0, counts, 0, pending.length);
    }

    public int getCount(int bucket) {
        return counts[bucket];
    }

    /**
     * Returns whether the count of the character's species is below a limit derived from
     * {@code capacity} and the character's {@code skill}; a non-positive skill means no limit.
     */
    public boolean isUnderLimit(int capacity, Character character) {
        if (character.skill <= 0) return true;
        // Example: capacity 1000 and skill 2 give (2000 + 1000) / 80 * 2 = 75.
        int limit = (int) ((capacity * capacity * 0.002F + capacity) / 80.0F * character.skill);
        return getCount(character.species) < limit;
    }
}
