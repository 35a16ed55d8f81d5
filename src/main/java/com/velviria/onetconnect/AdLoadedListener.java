package com.velviria.onetconnect;

class AdLoadedListener implements com.google.android.gms.ads.e.c
{
    final StartGameActivity activity;

    AdLoadedListener( StartGameActivity activity )
    {
        this.activity = activity;
    }

    /**
     * The body is empty, so the delivered object is never used here.
     */
    @Override
    public void a(com.google.android.gms.ads.e.b_2 ad)
    {
    }

}
