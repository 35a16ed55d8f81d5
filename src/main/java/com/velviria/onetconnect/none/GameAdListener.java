package com.velviria.onetconnect.none;

/**
 * Restarts the GameView after pausing loseMusic; level is not changed, only number and the
 * board.
 */
class GameAdListener extends com.google.android.gms.ads.AdListener {
    final GameView game;

    GameAdListener(GameView gameView) {
        this.game = gameView;
    }

    public void onAdClosed() {
        NoneActivity.adShowing = false;
        if (this.game.loseMusic.isPlaying()) {
            this.game.loseMusic.pause();
        }
        if (this.game.audio && !this.game.bgMusic.isPlaying()) {
            this.game.bgMusic.start();
        }
        // More piece types as the level rises
        if (this.game.level < 3) {
            this.game.number = 12;
        } else if (this.game.level >= 3 && this.game.level < 6) {
            this.game.number = 15;
        } else if (this.game.level >= 6 && this.game.level < 10) {
            this.game.number = 30;
        }
        // number is chosen before shuffleBoard. From level 10 upward no branch matches and it
        // keeps its old value; level 7 gives 30.
        this.game.shuffleBoard();
        this.game.touchState = 1;
        this.game.dialogY = 0;
        this.game.timer = new GameAdRestartTimer(this, 5000, 1000).start();
    }

    public void onAdFailedToLoad(int errorCode) {
        // replayAdRetryArmed lets this start the 5-second timer only once; it is cleared right
        // after.
        if (this.game.replayAdRetryArmed) {
            this.game.timer = new GameAdTimer(this, 5000, 1000).start();
            this.game.replayAdRetryArmed = false;
        }
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
