/*
 * Mutable origin, size and angle, with an inherited modification timestamp.
 */
package app.state;

public class BoundsState extends TimestampedState {
  public float originX;
  public float originY;
  public float width;
  public float height;

  public float angle;
}
