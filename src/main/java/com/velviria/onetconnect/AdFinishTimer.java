/*
 * After an interstitial fails to load, this countdown waits out its duration and then asks the
 * shared static MainActivity.interstitialAd to load again; its ticks do nothing.
 */
package com.velviria.onetconnect;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class AdFinishTimer extends CountDownTimer {
    final MainActivityAdListener adListener;

    AdFinishTimer(MainActivityAdListener adListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adListener = adListener;
    }

    @Override
    public void onFinish() {
        if (MainActivity.interstitialAd != null) {
            MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Cancels whatever timer the activity holds in countDownTimer, which
        // MainActivityAdListener sets to this instance.
        if (this.adListener.activity.countDownTimer != null) {
            this.adListener.activity.countDownTimer.cancel();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
