/*
 * Holds a name, viewing and modifying ids (-1 for none) and a flag byte that is read bit by bit.
 */
package app.state;

public class CharState extends TimestampedState {
  public static byte FLAG_LOCKED = 0;

 public static byte FLAG_VIEWING = 1;        // 1: viewing
  public static byte FLAG_MODIFYING = 2;     // 2: modifying
  public String name;
  public int viewing = -1;
  public int modifying = -1;
  public byte flags;

  public void copyFrom(CharState src) {
    this.name = src.name;
    this.viewing = src.viewing;
    this.modifying = src.modifying;
    this.flags = src.flags;
    touch();
  }

  public boolean isModifying() {
    // Tests bit value 2, so flags of 3 report both modifying and viewing.
    return ((flags & FLAG_MODIFYING) == FLAG_MODIFYING);
  }

  public boolean isViewing() {
    return ((flags & FLAG_VIEWING) == FLAG_VIEWING);
  }
  /**
   * Restores the defaults and zeroes the timestamp directly instead of calling touch, so a reset
   * does not count as a modification.
   */
  public void reset() {
    this.name = null;
    this.viewing = -1;
    this.modifying = -1;
    this.lastModified = 0;
    this.flags = 0;
  }
  public String toString() {
    return "CharState{" +
        "name='" + name + '\'' +
        ", viewing=" + viewing +
        ", modifying=" + modifying +
        ", flags=" + flags +
        '}';
  }

}
