/*
 * Listens to the activity's interstitial ad, and only a load failure triggers anything. The first
 * failure clears adPending and starts an AdReloadTimer stored as adTimer, so later failures
 * schedule nothing.
 */
package com.velviria.onetconnect.character;

import com.google.android.gms.ads.AdListener;

class GameAdListener extends AdListener
{
    final MatchChacracterActivity activity;

    GameAdListener(MatchChacracterActivity act)
    {activity=act;}

    @Override
    public void onAdLeftApplication()
    {
    }

    @Override
    public void onAdOpened()
    {
    }

    @Override
    public void onAdLoaded()
    {
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public void onAdFailedToLoad( int errorCode)
    {
        // retry loading once, after a short delay
        if(activity.adPending)
        {
            activity.adPending = false;
            // 5*1000 ms in total with 1000 ms ticks, so the reload runs five seconds after the
            // failure.
            activity.adTimer = new AdReloadTimer(this, 5*1000, 1000).start();
        }
    }
}
