package com.velviria.onetconnect;

/**
 * Keeps a reference to MainActivity so the timer can reach its countDownTimer.
 */
class MainActivityAdListener extends com.google.android.gms.ads.b_2 {
    final MainActivity activity;

    MainActivityAdListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void a() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void a(int i) {
        // canStartAdTimer is cleared first, so repeated calls start only one 5-second
        // AdFinishTimer.
        if (this.activity.canStartAdTimer) {
            this.activity.canStartAdTimer = false;
            this.activity.countDownTimer = new AdFinishTimer(this, 5000, 1000);
            this.activity.countDownTimer.start();
        }
    }
}
