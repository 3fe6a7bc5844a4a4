/*
 * Plain data holder wrapping a single short data array.
 */
package app.model2;

public class Slots {
    public short[] data;
}
