/*
 * Started for 5 seconds by GameAdListener.onAdFailedToLoad at most once per arming; when it
 * finishes, it re-requests NoneActivity's static interstitial if that exists and cancels the
 * GameView's current timer.
 */
package com.velviria.onetconnect.none;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class GameAdTimer extends CountDownTimer {
    final GameAdListener owner;

    GameAdTimer(GameAdListener gameAdListener, long millisInFuture, long countDownInterval) {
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
