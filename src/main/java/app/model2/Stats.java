/*
 * Plain data holder for min and max X and Y float bounds.
 */
package app.model2;

public class Stats {
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
}
