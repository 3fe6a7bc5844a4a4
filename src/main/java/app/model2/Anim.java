/*
 * Plain data holder pairing a mode byte and a time value with short keys.
 */
package app.model2;

public class Anim {
    public byte mode;
    public float time;
    public short[] keys;
}
