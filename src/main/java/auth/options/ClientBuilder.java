/*
 * Creates the sign-in client for the API framework, handing the context, looper, settings and both
 * callbacks straight to a new SignInClient.
 */
package auth.options;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

import signin.SignInClient;

final class ClientBuilder
        extends com.google.android.gms.common.api.a_2.a_3
{
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, ClientSettings settings,
                                                                     Object options, com.google.android.gms.common.api.c_2.a_2 async, com.google.android.gms.common.api.c_2.b_2 listener)
    {
        SignInOptions signInOptions = (SignInOptions)options;
        // The client's options are built from the settings by SignInClient.createOptions.
        return new SignInClient(context, looper, true, settings, SignInClient.createOptions(settings), async, listener);
    }
}
