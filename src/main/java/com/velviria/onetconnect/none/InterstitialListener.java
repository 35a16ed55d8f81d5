/*
 * Reacts to a failed load of the activity's interstitial by storing a started AdFinishTimer in
 * NoneActivity.timer, gated by the activity's adRetryArmed flag.
 */
package com.velviria.onetconnect.none;

/**
 * Keeps a reference to NoneActivity so the timer can reach its timer field.
 */
class InterstitialListener extends com.google.android.gms.ads.AdListener {
    final NoneActivity activity;

    InterstitialListener(NoneActivity noneActivity) {
        this.activity = noneActivity;
    }

    public void onAdFailedToLoad(int errorCode) {
        // adRetryArmed is cleared first, so repeated calls start only one 5-second AdFinishTimer.
        if (this.activity.adRetryArmed) {
            this.activity.adRetryArmed = false;
            this.activity.timer = new AdFinishTimer(this, 5000, 1000).start();
        }
    }
}
