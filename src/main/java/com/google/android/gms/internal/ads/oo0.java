/*
 * Declares one method, t, which yields an sw2.
 */
package com.google.android.gms.internal.ads;

public interface oo0 {
    sw2 t();
}
