/*
 * Started by GameAdListener after a failed load; when its countdown ends it requests the shared
 * interstitial again and cancels the game view's stored timer, and its ticks do nothing.
 */
package com.velviria.onetconnect;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class ResumeAdTimer extends CountDownTimer {
    final GameAdListener gameAdListener;

    ResumeAdTimer(GameAdListener gameAdListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.gameAdListener = gameAdListener;
    }

    @Override
    public void onFinish() {
        // interstitialAd is static and null until MainActivity.onCreate runs, so it is checked
        // first.
        if (MainActivity.interstitialAd != null) {
            MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.gameAdListener.gameView.timer != null) {
            this.gameAdListener.gameView.timer.cancel();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
