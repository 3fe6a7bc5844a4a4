/*
 * Static factory that returns an ApiClient built from the given Context as the ApiProvider
 * implementation.
 */
package app.model;

import android.content.Context;

import client.ApiClient;

public final class ApiFactory {
    private ApiFactory() {
    }

    public static ApiProvider create(Context context) {
        return new ApiClient(context);
    }
}
