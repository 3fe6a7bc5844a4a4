/*
 * Plain data holder for two short values and an array of trigger shorts.
 */
package app.model2;

public class Collider {
    public short first;
    public short second;
    public short[] triggers;
}
