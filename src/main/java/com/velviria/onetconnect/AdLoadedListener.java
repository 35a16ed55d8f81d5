/*
 * Receives the Mobile Ads initialization-complete callback on behalf of the start activity and
 * does nothing with the reported status.
 */
package com.velviria.onetconnect;

class AdLoadedListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    final StartGameActivity activity;

    AdLoadedListener( StartGameActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus ad)
    {
    }

}
