/*
 * Plain data holder for an effect's strength, intensity, repeat flag and duration index.
 */
package app.model2;

public class Effect {
    public float strength;
    public boolean repeating;
    public float intensity;
    public short durationIndex;
}
