/*
 * Rebuilds a Settings object from a parcel by reading fields until the end position and routing
 * each field by the value taken from its header; it also creates typed Settings arrays.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.z(parcel);
        int itemSelect = 0;
        int secondSelect = 0;
        boolean flag = false;
        boolean titleSelect = false;
        String text = null;
        // Field ids 2 to 6 fill the text, two ints and two booleans passed to the Settings
        // constructor; an absent field keeps null, 0 or false, and any other id goes to the
        // default call with its header.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            switch (SafeParcelReader.m(header)) {
                default:
                    SafeParcelReader.y(parcel, header);
                    break;
                case 2:
                    text = SafeParcelReader.g(parcel, header);
                    break;
                case 3:
                    itemSelect = SafeParcelReader.u(parcel, header);
                    break;
                case 4:
                    secondSelect = SafeParcelReader.u(parcel, header);
                    break;
                case 5:
                    flag = SafeParcelReader.n(parcel, header);
                    break;
                case 6:
                    titleSelect = SafeParcelReader.n(parcel, header);
                    break;
            }
        }
        SafeParcelReader.l(parcel, end);
        return new Settings(text, itemSelect, secondSelect, flag, titleSelect);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new Settings[size];
    }
}
