/*
 * Lifecycle and display contract that InterstitialAdManager drives for an ad backend.
 */
package com.pridanix.ad;

public interface InterstitialAd {
    void display(String location);
    boolean onBackPressed();
    void onDestroy();
    void onPause();
    void onStart();
    void onStop();
}
