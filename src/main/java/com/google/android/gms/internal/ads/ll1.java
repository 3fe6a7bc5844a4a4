/*
 * Returns the provider's value as an il1 after handing it to ve4.b; the module is not stored.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements ne4 {
    private final df4 a;

    public ll1(kl1 module, df4 provider) {
        this.a = provider;
    }

    @Override
    public final Object b() {
        il1 value = (il1) this.a.b();
        ve4.b(value);
        return value;
    }
}
