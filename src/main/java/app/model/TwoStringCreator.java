/*
 * Parcelable creator paired with TwoStringParcel's writer. It reads tagged fields until the parcel
 * position reaches the end value v, takes id 1 as first and id 2 as second, and skips other ids. A
 * field that is missing leaves its string null. The closing call with v runs after the loop,
 * before construction.
 */
package app.model;

import android.os.Parcel;

public final class TwoStringCreator implements android.os.Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int v = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.z(in);
        String first = null;
        String second = null;
        // The loop follows the tags rather than position, so the two strings can arrive in either
        // order.
        while (in.dataPosition() < v) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.s(in);
            int field = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.m(header);
            switch (field) {
                case 1:
                    first = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.g(in, header);
                    break;
                case 2:
                    second = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.g(in, header);
                    break;
                default:
                    // Unknown ids are passed to y, so a writer that adds fields doesn't break this
                    // reader.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.y(in, header);
                    break;
            }
        }
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.l(in, v);
        return new TwoStringParcel(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        // Parcelable.Creator requires this for typed arrays, and every slot starts out null.
        return new TwoStringParcel[size];
    }
}
