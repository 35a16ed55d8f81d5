/*
 * Ad callbacks for the game view's interstitial. When the ad closes, they resume background audio,
 * rebuild the current level with a piece count chosen by level and start a PauseAdTimer that
 * reloads the ad after five seconds; a load failure starts a ResumeAdTimer instead. Both timers
 * are stored in gameView.timer.
 */
package com.velviria.onetconnect;

class GameAdListener extends com.google.android.gms.ads.AdListener {
    final OnetGameView gameView;

    GameAdListener(OnetGameView onetGameView) {
        this.gameView = onetGameView;
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
        MainActivity.adShowing = false;
        if (this.gameView.loseMusic.isPlaying()) {
            this.gameView.loseMusic.pause();
        }
        if (this.gameView.audioOn && !this.gameView.bgMusic.isPlaying()) {
            this.gameView.bgMusic.start();
        }
        // The level stays the same here and number is picked before initLevel: level 4 gives 15,
        // while level 10 or above keeps the previous number.
        if (this.gameView.level < 3) {
            this.gameView.number = 12;
        } else if (this.gameView.level >= 3 && this.gameView.level < 6) {
            this.gameView.number = 15;
        } else if (this.gameView.level >= 6 && this.gameView.level < 10) {
            this.gameView.number = 30;
        }
        this.gameView.initLevel();
        this.gameView.touch = 1;
        this.gameView.dialogSlide = 0;
        this.gameView.timer = new PauseAdTimer(this, 5000, 1000);
        this.gameView.timer.start();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // canStartResumeTimer is cleared after starting, so each true value yields one
        // ResumeAdTimer.
        if (this.gameView.canStartResumeTimer) {
            this.gameView.timer = new ResumeAdTimer(this, 5000, 1000);
            this.gameView.timer.start();
            this.gameView.canStartResumeTimer = false;
        }
    }
}
