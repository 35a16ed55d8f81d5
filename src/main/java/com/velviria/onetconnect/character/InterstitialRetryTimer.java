/*
 * Does the same on finishing as InterstitialReloadTimer: it ignores each tick, then requests a
 * fresh ad for the shared interstitial when it exists and cancels its CharacterAdListener host's
 * timer if that is non-null.
 */
package com.velviria.onetconnect.character;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdRequest;

class InterstitialRetryTimer extends CountDownTimer
{
    final CharacterAdListener owner;

    InterstitialRetryTimer(CharacterAdListener listener, long start, long tick )
    { super(start,tick); owner = listener; }

    @Override
    public void onTick( long millisUntilFinished ){}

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
