/*
 * When the countdown runs out, it requests a fresh ad for MatchChacracterActivity's static
 * interstitial and cancels the board view's current timer; RoundAdListener.onAdClosed starts it
 * for 5 seconds, and its ticks do nothing.
 */
package com.velviria.onetconnect.character;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class AdRetryTimer extends CountDownTimer {
    final RoundAdListener owner;

    AdRetryTimer(RoundAdListener roundAdListener, long start, long tick) {
        super(start,tick);
        this.owner=roundAdListener;
    }

    public void onFinish() {
        if (MatchChacracterActivity.interstitialAd != null) {
            MatchChacracterActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.owner.host.timer != null) {
            this.owner.host.timer.cancel();
        }
    }

    public void onTick(long millisUntilFinished) {
    }
}
