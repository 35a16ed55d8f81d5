/*
 * After the 5 seconds that GameAdListener.onAdClosed gives it, asks NoneActivity's static
 * interstitial, when present, for a new ad and cancels the timer held by the listener's GameView;
 * its 1-second ticks do nothing.
 */
package com.velviria.onetconnect.none;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class GameAdRestartTimer extends CountDownTimer {
    final GameAdListener owner;

    GameAdRestartTimer(GameAdListener gameAdListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner=gameAdListener;
    }

    public void onFinish() {
        if (NoneActivity.interstitialAd != null) {
            NoneActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.owner.game.timer != null) {
            this.owner.game.timer.cancel();
        }
    }

    public void onTick(long millisUntilFinished) {
    }
}
