/*
 * Has the same finish steps as the countdown started on ad close: after the 5 seconds that
 * RoundAdListener.onAdFailedToLoad gives it, it re-requests MatchChacracterActivity's static
 * interstitial if one exists and cancels the board view's timer.
 */
package com.velviria.onetconnect.character;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class AdShowTimer extends CountDownTimer {
    final RoundAdListener owner;

    AdShowTimer(RoundAdListener roundAdListener, long start, long tick) {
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
