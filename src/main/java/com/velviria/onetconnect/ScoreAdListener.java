/*
 * Ad callbacks for the interstitial shown after a level is won. On close they pause the win music,
 * resume background audio when it is enabled, advance to the next level with a piece count based
 * on the new level, and start a ScorePauseAdTimer; a load failure starts a ScoreResumeAdTimer.
 * Both timers go into gameView.timer.
 */
package com.velviria.onetconnect;

class ScoreAdListener extends com.google.android.gms.ads.AdListener {
    final OnetGameView gameView;

    ScoreAdListener(OnetGameView onetGameView) {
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
        if (this.gameView.winMusic.isPlaying()) {
            this.gameView.winMusic.pause();
        }
        if (this.gameView.audioOn && !this.gameView.bgMusic.isPlaying()) {
            this.gameView.bgMusic.start();
        }
        // The level advances before number is chosen: from level 2 it becomes 3, which gives 15;
        // from level 9 it becomes 10, and number keeps its old value.
        this.gameView.level++;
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
        this.gameView.timer = new ScorePauseAdTimer(this, 5000, 1000);
        this.gameView.timer.start();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // canStartScoreResumeTimer is cleared after starting, so each true value yields one
        // ScoreResumeAdTimer.
        if (this.gameView.canStartScoreResumeTimer) {
            this.gameView.timer = new ScoreResumeAdTimer(this, 5000, 1000);
            this.gameView.timer.start();
            this.gameView.canStartScoreResumeTimer = false;
        }
    }
}
