/*
 * Has the same finish behaviour through a GameAdHolder: it reloads NoneActivity's shared
 * interstitial when that is not null, then cancels the holder's game timer if one is set; onTick
 * has no body.
 */
package com.velviria.onetconnect.none;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class HolderAdTimer extends CountDownTimer {
    final GameAdHolder holder;

    HolderAdTimer(GameAdHolder gameAdHolder, long millisInFuture, long countDownInterval) {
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
