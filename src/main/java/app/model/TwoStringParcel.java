/*
 * Immutable pair of strings written as fields 1 and 2 inside a bracketed block and rebuilt by
 * TwoStringCreator through CREATOR. The class declares no getters for either value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TwoStringParcel extends m3.a_2 {

    public static final Parcelable.Creator<TwoStringParcel> CREATOR = new TwoStringCreator();
    private final String first;
    private final String second;

    public TwoStringParcel(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from the opening call must be passed to the closing call b.
        int x = m3.b_2.a(dest);
        m3.b_2.r(dest, 1, this.first, false);
        m3.b_2.r(dest, 2, this.second, false);
        m3.b_2.b(dest, x);
    }
}
