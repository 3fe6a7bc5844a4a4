/*
 * Loads and shows two full-screen ads behind the PlaybackControl interface: start() loads the ad
 * held in interstitialAd, and stop() loads the one held in rewardedAd, each picking its ad unit id
 * from testMode. setListener shows the first ad on the UI thread and reports through
 * RewardListener, which then reloads with start(). post shows the second ad and holds a Runnable
 * until that ad is dismissed or fails to show; onRewardedClosed then runs it and reloads with
 * stop(). When the needed ad is not loaded, callers get an immediate fallback instead.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import b3.d_2;

import g2.g_2;
import g2.l_2;
import g2.m_2;
import g2.p_2;

import media.playback.PlaybackControl;

public class AdManager implements PlaybackControl {

    private final String tag = "AndroidAdManager";
    /**
     * Set only through setMuted and read at each load, so a change affects the next start() or
     * stop() call, not an ad that is already loaded.
     */
    private boolean testMode;

    final Activity activity;
    /**
     * Filled by the load callback in stop(), and nulled on load failure and by onRewardedClosed.
     */
    private t2.a_2 rewardedAd;
    /**
     * The Runnable handed to post while its ad is on screen; it runs at most once, when that ad
     * closes or fails to show.
     */
    private Runnable pendingAction;
    /**
     * Package-visible so RewardListener can read it; set by the load callback in start() and
     * nulled on load failure, dismissal and show failure.
     */
    b3.c_2 interstitialAd;

    /**
     * Passed to the show call in showInterstitialNow; its callback reports true with a value read
     * from the current interstitialAd, then starts loading another ad.
     */
    class RewardListener implements p_2 {
        final AdManager manager;
        final PlaybackControl.StatusListener listener;

        RewardListener(AdManager manager, PlaybackControl.StatusListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void a(b3.b_2 rewardItem) {
            // Reads through manager.interstitialAd, so the field must still be non-null when this
            // callback fires.
            var rewardAmount = manager.interstitialAd.a().c();
            listener.onStatus(true, rewardAmount);
            manager.start();
        }
    }

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shared by the dismiss and show-failure callbacks of the ad from stop(), so the deferred
     * action runs whether or not the ad was seen.
     */
    private void onRewardedClosed() {
        if (pendingAction != null) {
            pendingAction.run();
        }
        // Cleared after running so a later close cannot repeat the action.
        pendingAction = null;
        rewardedAd = null;
        stop();
    }

    /**
     * Called only through runOnUiThread in setListener, so the show call runs on the UI thread.
     */
    private void showInterstitialNow(PlaybackControl.StatusListener onShown) {
        interstitialAd.d(activity, new RewardListener(this, onShown));
    }

    @Override
    public void start() {
        // The id is chosen on each call, so toggling testMode between calls switches ad units.
        var id = testMode ? "ca-app-pub-3940256099942544/5224354917" : "YOUR_REWARDED_AD_UNIT_ID";
        var adRequest = new g_2.a_2().g();
        // The load is asynchronous, so isActive() can report false right after start() until the
        // success callback stores the ad.
        b3.c_2.b(activity, id, adRequest, new d_2() {
            @Override
            public void a(m_2 loadAdError) {
                Log.d(tag, "Ad failed to load: " + loadAdError.c());
                interstitialAd = null;
            }

            @Override
            public void b(b3.c_2 interstitialAd) {
                AdManager.this.interstitialAd = interstitialAd;
                // The full-screen callbacks are attached at load time, before the ad can be shown.
                AdManager.this.interstitialAd.c(new l_2() {
                    @Override
                    public void a() {
                        Log.d(tag, "Ad was clicked.");
                    }

                    @Override
                    public void b() {
                        // Called when ad dismissed fullscreen content.
                        Log.d(tag, "Ad dismissed fullscreen content.");
                        // Dismissal drops the used ad and immediately begins loading a
                        // replacement.
                        AdManager.this.interstitialAd = null;
                        start();
                    }

                    @Override
                    public void c(g2.b_2 adError) {
                        Log.e(tag, "Ad failed to show fullscreen content.");
                        // A show failure clears the ad without reloading, so isActive() stays
                        // false until start() is called again.
                        AdManager.this.interstitialAd = null;
                    }

                    @Override
                    public void d() {
                        Log.d(tag, "Ad recorded an impression.");
                    }

                    @Override
                    public void e() {
                        Log.d(tag, "Ad showed fullscreen content.");
                    }
                });
            }
        });
    }

    @Override
    public void setListener(PlaybackControl.StatusListener onShown) {
        // Only the show is posted to the UI thread; the null check runs on the calling thread.
        if (interstitialAd != null) {
            activity.runOnUiThread(() -> showInterstitialNow(onShown));
        } else {
            // With no loaded ad the listener is told false with a null value, synchronously on the
            // caller's thread.
            onShown.onStatus(false, null);
        }
    }

    @Override
    public boolean isActive() {
        return interstitialAd != null;
    }

    @Override
    public void post(Runnable run) {
        // With no loaded ad the Runnable runs at once on the caller's thread; otherwise it waits
        // for onRewardedClosed.
        if (rewardedAd != null) {
            // A second post before the ad closes replaces the first Runnable, which then never
            // runs.
            pendingAction = run;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.e(activity);
                }
            });
        } else {
            run.run();
        }
    }

    @Override
    public void stop() {
        // Despite its name, stop() starts a new load and stores the result in rewardedAd.
        var adRequest = new g_2.a_2().g();
        var adUnitId = testMode ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_INTERSTITIAL_AD_UNIT_ID";
        t2.a_2.b(activity, adUnitId, adRequest, new t2.b_2() {
            @Override
            public void a(m_2 error) {
                Log.d(tag, error.toString());
                // A load failure leaves post() with no ad, so later posts run their Runnable
                // directly.
                rewardedAd = null;
            }

            @Override
            public void b(t2.a_2 ad) {
                rewardedAd = ad;
                Log.i(tag, "onAdLoaded");

                rewardedAd.c(new l_2() {
                    @Override
                    public void a() {
                        Log.d(tag, "Ad was clicked.");
                    }

                    @Override
                    public void b() {
                        Log.d(tag, "Ad dismissed fullscreen content.");
                        // Dismissal and show failure both end in onRewardedClosed, which also
                        // reloads.
                        onRewardedClosed();
                    }

                    @Override
                    public void c(g2.b_2 adError) {
                        Log.e(tag, "Ad failed to show fullscreen content.");
                        onRewardedClosed();
                    }

                    @Override
                    public void d() {
                        // Called when an impression is recorded for an ad.
                        Log.d(tag, "Ad recorded an impression.");
                    }

                    @Override
                    public void e() {
                        Log.d(tag, "Ad showed fullscreen content.");
                    }
                });
            }
        });
    }

    @Override
    public void setMuted(boolean muted) {
        // The only effect is switching testMode for later loads.
        testMode = muted;
    }
}
