/*
 * Countdown owned by a CharacterAdListener; ticks do nothing, and when it ends it asks the
 * activity's static interstitial to load a new ad and cancels the timer held by the listener's
 * host, if one is set.
 */
package com.velviria.onetconnect.character;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class InterstitialReloadTimer extends CountDownTimer
{
    final CharacterAdListener owner;

    InterstitialReloadTimer(CharacterAdListener listener, long start, long tick )
    { super(start,tick); owner = listener; }

    @Override
    public void onTick(long l) { }

    @Override
    public void onFinish()
    {
        if (MatchChacracterActivity.interstitialAd != null)
        {
            MatchChacracterActivity.interstitialAd.loadAd( new AdRequest.Builder( ).build( ) );
        }
        if (owner.host.timer != null)
        {
            owner.host.timer.cancel();
        }
    }
}
