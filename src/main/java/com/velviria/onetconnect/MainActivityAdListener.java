/*
 * Ad callbacks for the interstitial created in MainActivity.onCreate; only a load failure does
 * anything.
 */
package com.velviria.onetconnect;

class MainActivityAdListener extends com.google.android.gms.ads.AdListener {
    final MainActivity activity;

    MainActivityAdListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // canStartAdTimer is cleared before the timer starts, so repeated failures in one activity
        // start at most one AdFinishTimer while it stays false.
        if (this.activity.canStartAdTimer) {
            this.activity.canStartAdTimer = false;
            this.activity.countDownTimer = new AdFinishTimer(this, 5000, 1000);
            this.activity.countDownTimer.start();
        }
    }
}
