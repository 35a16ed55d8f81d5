/*
 * Restarts the current level on the board view when the interstitial closes. It clears
 * MatchChacracterActivity.adInProgress, pauses loseMusic, resumes bgMusic when audioOn, picks
 * tileKinds from the unchanged level, deals a new board and re-enables touch. It then starts a
 * 5-second InterstitialRetryTimer kept in host.timer, while a failed load starts an
 * InterstitialReloadTimer instead.
 */
package com.velviria.onetconnect.character;

class CharacterAdListener extends com.google.android.gms.ads.AdListener {
    final OnetBoardView host;

    CharacterAdListener(OnetBoardView boardView) {
        this.host = boardView;
    }

    public void onAdClosed() {
        MatchChacracterActivity.adInProgress = false;
        if (this.host.loseMusic.isPlaying()) {
            this.host.loseMusic.pause();
        }
        if (this.host.audioOn && !this.host.bgMusic.isPlaying()) {
            this.host.bgMusic.start();
        }
        // More tile kinds as the level rises
        if (this.host.level < 3) {
            this.host.tileKinds = 12;
        } else if (this.host.level >= 3 && this.host.level < 6) {
            this.host.tileKinds = 15;
        } else if (this.host.level >= 6 && this.host.level < 10) {
            this.host.tileKinds = 30;
        }
        // tileKinds is set first because newBoard runs next; level 4 gives 15, while level 10 or
        // more matches no branch and keeps the previous count.
        this.host.newBoard();
        this.host.touchState = 1;
        this.host.overlayY = 0;
        this.host.timer = new InterstitialRetryTimer(this, 5000, 1000).start();
    }

    public void onAdFailedToLoad(int errorCode) {
        // Starts the timer at most once; replayAdRetryArmed is cleared so later calls start no
        // second timer.
        if (this.host.replayAdRetryArmed) {
            this.host.timer = new InterstitialReloadTimer(this, 5000, 1000).start();
            this.host.replayAdRetryArmed = false;
        }
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
