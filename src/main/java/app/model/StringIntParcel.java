/*
 * Immutable name/count pair that writes itself as field 1 (the string) and field 2 (the int)
 * between an opening and a closing call on dest. These ids match what StringIntCreator, exposed as
 * CREATOR, reads back.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringIntParcel extends m3.a_2 {

    public static final Parcelable.Creator<StringIntParcel> CREATOR = new StringIntCreator();
    private final String name;
    private final int count;

    public StringIntParcel(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from the opening call must be handed to the closing call b to finish the
        // block.
        int x = m3.b_2.a(dest);
        m3.b_2.r(dest, 1, this.name, false);
        m3.b_2.l(dest, 2, this.count);
        m3.b_2.b(dest, x);
    }
}
