/*
 * Supplies a client-builder callback that never yields a client: it casts the options to
 * ClientOptions, reads SignInClient.VERSION and then throws.
 */
package auth.options;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

import signin.SignInClient;

final class StubClientBuilder
        extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientSettings settings,
                                                                     Object options, com.google.android.gms.common.api.c_2.a_2 async, com.google.android.gms.common.api.c_2.b_2 listener)
    {
        ClientOptions signInOptions = (ClientOptions)options;
        int value = SignInClient.VERSION;
        // Throwing null raises a NullPointerException here, so callers always receive that
        // exception.
        throw null;
    }
}
