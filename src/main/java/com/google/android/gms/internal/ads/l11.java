/*
 * Each b call wraps the stored dependency's re4 b result in a new j11.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements ne4 {
    private final df4 a;

    public l11(df4 mapProvider) {
        this.a = mapProvider;
    }

    @Override
    public final Object b() {
        return new j11(((re4) this.a).b());
    }
}
