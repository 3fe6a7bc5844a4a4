/*
 * Parcelable creator paired with StringIntParcel's writer. It reads tagged fields until the parcel
 * position reaches the end value v, takes id 1 as the name and id 2 as the count, and builds the
 * object from whatever it found. The closing call with v runs after the loop, before construction.
 */
package app.model;

import android.os.Parcel;

public final class StringIntCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int v = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.z(in);
        String name = null;
        int count = 0;
        // Fields may come in any order or be missing. A missing name stays null and a missing
        // count stays 0.
        while (in.dataPosition() < v) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.s(in);
            int field = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.m(header);
            switch (field) {
                case 1:
                    name = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.g(in, header);
                    break;
                case 2:
                    count = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.u(in, header);
                    break;
                default:
                    // Ids other than 1 and 2 are passed to y, so unexpected fields don't end the
                    // loop early.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.y(in, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.l(in, v);
        return new StringIntParcel(name, count);
    }

    @Override
    public final Object[] newArray(int size) {
        // Parcelable.Creator requires this for typed arrays, and every slot starts out null.
        return new StringIntParcel[size];
    }
}
