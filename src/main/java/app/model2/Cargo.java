/*
 * Plain data holder for weight, height, a short item array and an active flag.
 */
package app.model2;

public class Cargo {
    public float weight;
    public float height;
    public short[] items;
    public boolean active;
}
