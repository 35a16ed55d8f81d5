/*
 * Countdown started by GameAdListener after an interstitial fails to load; ticks are ignored, and
 * on finishing it requests a fresh ad on the activity's shared interstitial, then cancels the
 * timer stored in the activity's adTimer.
 */
package com.velviria.onetconnect.character;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class AdReloadTimer extends CountDownTimer
{
    final GameAdListener gameAdListener;

    AdReloadTimer(GameAdListener gal, long start, long tick )
    { super(start,tick); gameAdListener = gal; }

    @Override
    public void onTick(long l) { }

    @Override
    public void onFinish()
    {
        if (MatchChacracterActivity.interstitialAd != null) {
            MatchChacracterActivity.interstitialAd.loadAd( new AdRequest.Builder( ).build( ) );
        }
        if (gameAdListener.activity.adTimer != null)
        {
            gameAdListener.activity.adTimer.cancel();
        }
    }
}
