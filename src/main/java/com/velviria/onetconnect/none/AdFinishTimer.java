/*
 * Delayed retry for the interstitial ad: when the countdown ends it asks the shared
 * NoneActivity.interstitialAd for a fresh load, skipping that while the ad object is null, and
 * then cancels whatever timer the activity holds in its timer field at that moment.
 */
package com.velviria.onetconnect.none;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

/**
 * Built by InterstitialListener with 5000 ms and a 1000 ms tick. All its work happens once, at
 * the end.
 */
class AdFinishTimer extends CountDownTimer {
    final InterstitialListener listener;

    AdFinishTimer(InterstitialListener interstitialListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = interstitialListener;
    }

    public void onFinish() {
        if (NoneActivity.interstitialAd != null) {
            NoneActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.listener.activity.timer != null) {
            this.listener.activity.timer.cancel();
        }
    }

    public void onTick(long millisUntilFinished) {
    }
}
