/*
 * Holds an action kind, its target and its owner, where -1 means none; each query compares kind
 * against one exact code instead of testing bits.
 */
package app.state;

public class ActionState extends TimestampedState {
  public byte kind;
  public int target = -1;
  public int owner = -1; // -1 is none
  public void copyFrom(ActionState src) {
    this.kind = src.kind;
    this.target = src.target;
    this.owner = src.owner;
    touch();
  }
  public boolean isReady() {
    return target >= 0 && kind == 1;
  }
  public boolean isBusy() {
    return target >= 0 && kind == 2;
  }

  public boolean isAt(int id) {
    return target == id && kind == 4;
  }
  public boolean isGuarded() {
    // Unlike isReady and isBusy, a target of 0 does not count here.
    return target > 0 && kind == 4;
  }

  public boolean hasTarget() {
    return target >= 0;
  }
  public boolean isLocked() {
    return target > 0 && kind==8;
  }
  public void reset() {
    this.kind = 0;
    this.target = -1;
    this.owner = -1;
    this.lastModified = 0;
  }

  /**
   * Leaves owner intact and only stamps the time when a kind was set.
   */
  public void clear() {
    if (this.kind != 0) {
      this.target = -1;
      this.kind = 0;
      touch();
    }
  }
}
