/*
 * Countdown tied to a GameAdHolder: when it finishes, NoneActivity's static interstitial, if
 * created, is asked for a new ad and the timer stored on the holder's game is cancelled; ticks are
 * ignored.
 */
package com.velviria.onetconnect.none;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class HolderAdRestartTimer extends CountDownTimer {
    final GameAdHolder holder;

    HolderAdRestartTimer(GameAdHolder gameAdHolder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.holder=gameAdHolder;
    }

    public void onFinish() {
        if (NoneActivity.interstitialAd != null) {
            NoneActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.holder.game.timer != null) {
            this.holder.game.timer.cancel();
        }
    }

    public void onTick(long millisUntilFinished) {
    }
}
