/*
 * Immutable parcelable record of a shortcut: timestamp, id, rank, target component and label.
 * writeToParcel writes these as SafeParcel fields 1 to 5. AppShortcutCreator reads them back by
 * the same numbers, so the two must change together.
 */
package games.shortcuts;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import m3.a_2;

public final class AppShortcutInfo
  extends a_2
{
  /**
   * Parcelable requires this static CREATOR field. It rebuilds instances through
   * AppShortcutCreator.
   */
  public static final Parcelable.Creator<AppShortcutInfo> CREATOR = new AppShortcutCreator();
  private final long timestamp;
  private final String shortcutId;
  private final int rank;
  private final ComponentName component;
  private final String label;
  
  AppShortcutInfo(long timestamp, String shortcutId, int rank, ComponentName component, String label)
  {
    this.timestamp = timestamp;
    this.shortcutId = shortcutId;
    this.rank = rank;
    this.component = component;
    this.label = label;
  }
  
  public final int getRank()
  {
    return rank;
  }
  
  public final String getLabel()
  {
    return label;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Opens the object header. The matching call at the end records its size, so readers can skip
    // the object.
    int header = m3.b_2.a(parcel);
    m3.b_2.o(parcel, 1, timestamp);
    m3.b_2.r(parcel, 2, shortcutId, false);
    m3.b_2.l(parcel, 3, rank);
    m3.b_2.q(parcel, 4, component, flags, false);
    m3.b_2.r(parcel, 5, label, false);
    m3.b_2.b(parcel, header);
  }
}
