/*
 * Plain data holder for a path's waypoint filter, priority, weight, cost, steps and a final
 * HourRange that always exists.
 */
package app.model2;

public class Path {
    public IdFilter waypoints = new IdFilter();
    public short priority;
    public float weight;
    public float cost;
    public final HourRange pathState = new HourRange();
    public int steps;
}
