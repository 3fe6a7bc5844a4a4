/*
 * Forwards D4 calls to the object r00.a gives for the outer r00, and skips them when that is null.
 */
package com.google.android.gms.internal.ads;

final class o00 extends pz {
    final r00 m;

    o00(r00 outer, n00 unused) {
        this.m = outer;
    }

    @Override
    public final void D4(fz response, String value) {
        if (r00.a(this.m) == null) {
            return;
        }
        r00.a(this.m).a(r00.e(this.m, response), value);
    }
}
