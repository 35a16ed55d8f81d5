/*
 * Listener on the in-game interstitial that moves play on around the ad: closing it clears
 * NoneActivity.adShowing, pauses win music, restarts background music only when audio is on, deals
 * a board for the next level and starts a 5 s HolderAdRestartTimer kept in game.timer. A failed
 * load may start a 5 s HolderAdTimer instead.
 */
package com.velviria.onetconnect.none;

/**
 * Goes on to the next level after pausing winMusic; level is raised before number is chosen.
 */
class GameAdHolder extends com.google.android.gms.ads.AdListener {
    final GameView game;

    GameAdHolder(GameView gameView) {
        this.game = gameView;
    }

    public void onAdClosed() {
        NoneActivity.adShowing = false;
        if (this.game.winMusic.isPlaying()) {
            this.game.winMusic.pause();
        }
        if (this.game.audio && !this.game.bgMusic.isPlaying()) {
            this.game.bgMusic.start();
        }
        this.game.level++;
        // Levels 0-2 use 12, 3-5 use 15, 6-9 use 30. From level 10 on, number keeps its value.
        if (this.game.level < 3) {
            this.game.number = 12;
        } else if (this.game.level >= 3 && this.game.level < 6) {
            this.game.number = 15;
        } else if (this.game.level >= 6 && this.game.level < 10) {
            this.game.number = 30;
        }
        // Dealt only after number is updated so the board uses the new level's type count, e.g.
        // going from level 5 to 6 moves from 15 to 30 types.
        this.game.shuffleBoard();
        this.game.touchState = 1;
        this.game.dialogY = 0;
        this.game.timer = new HolderAdRestartTimer(this, 5000, 1000).start();
    }

    public void onAdFailedToLoad(int errorCode) {
        // nextAdRetryArmed lets this start the 5-second timer only once; it is cleared right after.
        if (this.game.nextAdRetryArmed) {
            this.game.timer = new HolderAdTimer(this, 5000, 1000).start();
            this.game.nextAdRetryArmed = false;
        }
    }
}
