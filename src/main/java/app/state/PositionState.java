/*
 * Stores position, rotation, speed, velocity and a terrain reference. copyFrom copies every field,
 * including this class's own timestamp, and then stamps lastModified separately.
 */
package app.state;

/** Mutable per-entity positional/kinematic snapshot. */
public class PositionState extends TimestampedState {
  public float x;
  public float y;
  public float z;
  public float rotation;
  public float speed;
  public float velX;                  // velocity along x
  public float velY;                  // velocity along y

  /**
   * Kept apart from the inherited lastModified: it is copied and reset with the other fields but
   * never set by touch.
   */
  public int     timestamp = 0;
  /** Terrain DNA; -1 = none. */
  public short terrainDna = -1;

  public void copyFrom(PositionState src) {
    this.x = src.x;
    this.y = src.y;
    this.z = src.z;
    this.rotation = src.rotation;
    this.speed = src.speed;
    this.terrainDna = src.terrainDna;
    this.timestamp = src.timestamp;
    this.velX = src.velX;
    this.velY = src.velY;
    touch();
  }

  public boolean isMoving() {

    // Looks only at velocity, so a nonzero speed with zero velocity is not moving.
    return velX != 0f || velY != 0f;
  }

  /**
   * Returns terrainDna to -1 rather than 0, and zeroes both timestamps.
   */
  public void reset() {
    this.x = 0f;
    this.y = 0f;
    this.z = 0f;
    this.rotation = 0f;
    this.speed = 0f;
    this.velX = 0f;
    this.velY = 0f;
    this.terrainDna = -1;
    this.timestamp = 0;
    this.lastModified = 0;
  }

  public String toString() {
    return "PositionState{" +
        "timestamp=" + timestamp +
        ", x=" + x +
        ", y=" + y +
        ", z=" + z +
        ", rotation=" + rotation +
        ", terrainDna=" + terrainDna +
        ", speed=" + speed +
        ", velX=" + velX +
        ", velY=" + velY +
        '}';
  }
}
