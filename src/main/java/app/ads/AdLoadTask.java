package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.dc0;
import com.google.android.gms.internal.ads.s40;

import g2.g_2;

import app.ads.b_2;

/**
 * Runnable task that loads an interstitial ad for a given ad unit.
 */
public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final g_2 request;
    public final b_2 callback;

    /**
     * Creates a new AdLoadTask.
     *
     * @param context The Android context.
     * @param adUnitId The ad unit ID for the interstitial ad.
     * @param request The ad request to use for loading.
     * @param callback The callback to receive ad load results.
     */
    public AdLoadTask(
            Context context,
            String adUnitId,
            g_2 request,
            b_2 callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        g_2 adRequest = this.request;
        b_2 callback = this.callback;
        // Only IllegalStateException is caught here. It is reported through dc0 under the
        // "InterstitialAd.load" tag rather than thrown from run(). Any other runtime exception
        // still escapes the task.
        try {
            // Load the ad.
            new s40(context, adUnitId).f(adRequest.a(), callback);
        } catch (IllegalStateException e) {
            // Record the exception.
            dc0.c(context).a(e, "InterstitialAd.load");
        }
    }
}
