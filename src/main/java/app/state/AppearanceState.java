/*
 * Stores visibility and ten short slot ids, one for each slot named by slotName.
 */
package app.state;

import java.util.Arrays;

public class AppearanceState extends TimestampedState  {
  public boolean visible;
  public short[] slotIds = new short[10];

  /**
   * Indices 0 to 9 map to slot names, and any other index gives "NONE".
   */
  public static String slotName(int index) {
    return switch (index) {
      case 0 -> "SKIN_TONE";
      case 1 -> "FACE";
      case 2 -> "HAIR";
      case 3 -> "EYES";
      case 4 -> "HAIR_COLOR";
      case 5 -> "ACCESSORIES";
      case 6 -> "HEAD";
      case 7 -> "TORSO";
      case 8 -> "LEGS";
      case 9 -> "FEET";
      default -> "NONE";
    };
  }
  public void copyFrom(AppearanceState src) {
    this.visible = src.visible;
    // Copies as many elements as this array holds, so a shorter source array throws
    // IndexOutOfBoundsException.
    System.arraycopy(src.slotIds, 0, this.slotIds, 0, this.slotIds.length);
    touch();
  }
  public void reset() {
    this.visible = false;
    Arrays.fill(this.slotIds, (short) 0);
    this.lastModified = 0;
  }
}
