/*
 * Plain data holder wrapping a single array of short points.
 */
package app.model2;

public class BodyData {
    public short[] points;
}
