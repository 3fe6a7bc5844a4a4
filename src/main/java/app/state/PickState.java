/*
 * Records a parent id (-1 for none) and a byte slot whose sign the queries test.
 */
package app.state;

public class PickState extends TimestampedState {
  public int parentId = -1;               // -1 is none
  public byte slot = 0;

  public void copyFrom(PickState src) {
    this.parentId = src.parentId;
    this.slot = src.slot;
    touch();
  }

  // negative slots other than -128 count as held
  public boolean isHeld() {
    return slot < 0 && slot != -128;
  }
  public boolean isValid() {
    // Needs a non-negative slot, so a held pick is never valid, even with a parent.
    return parentId >= 0 && slot >= 0;
  }
  public boolean hasParent() {
    return parentId >= 0;
  }
  /**
   * Sets the same values as reset, but stamps the time instead of zeroing it.
   */
  public void clear() {
    this.parentId = -1;
    this.slot = 0;
    touch();
  }
  public void reset() {
    this.parentId = -1;
    this.slot = 0;
    this.lastModified = 0;
  }
  public String toString() {
    return "PickState{" +
        "parentId=" + parentId +
        ", slot=" + slot +
        ", id=" + species +
        '}';
  }
}
