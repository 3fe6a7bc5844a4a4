/*
 * Rebuilds an AppShortcutInfo from a SafeParcel. It reads numbered fields until it reaches the
 * object's end offset. The field numbers 1 to 5 match the ones AppShortcutInfo.writeToParcel
 * writes. A field that never appears keeps its default, which is null or 0.
 */
package games.shortcuts;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppShortcutCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // End offset of this object's data. The loop below stops when the parcel position reaches it.
    int end = SafeParcelReader.z(parcel);
    String label = null;
    ComponentName component = null;
    String shortcutId = null;
    int rank = 0;
    long timestamp = 0L;
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.s(parcel);
      switch (SafeParcelReader.m(header))
      {
      default: 
        // Unknown field numbers are skipped by their header, which keeps the reader lined up with
        // the next field.
        SafeParcelReader.y(parcel, header);
        break;
      case 1: 
        timestamp = SafeParcelReader.v(parcel, header);
        break;
      case 2: 
        shortcutId = SafeParcelReader.g(parcel, header);
        break;
      case 3: 
        rank = SafeParcelReader.u(parcel, header);
        break;
      case 4: 
        component = (ComponentName)SafeParcelReader.f(parcel, header, ComponentName.CREATOR);
        break;
      case 5: 
        label = SafeParcelReader.g(parcel, header);
      }
    }
    SafeParcelReader.l(parcel, end);
    return new AppShortcutInfo(timestamp, shortcutId, rank, component, label);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    // Used by the framework to size arrays of parcelled shortcut records.
    return new AppShortcutInfo[size];
  }
}
