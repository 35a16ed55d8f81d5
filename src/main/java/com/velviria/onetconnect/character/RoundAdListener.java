package com.velviria.onetconnect.character;

/**
 * Handles the interstitial shown between rounds. On close it clears adInProgress, pauses winMusic,
 * resumes bgMusic if audioOn, advances the level, derives tileKinds, deals a new board, re-enables
 * touch and starts a 5-second AdRetryTimer. A failed load arms an AdShowTimer instead.
 */
class RoundAdListener extends com.google.android.gms.ads.AdListener {
    final OnetBoardView host;

    RoundAdListener(OnetBoardView boardView) {
        this.host = boardView;
    }

    public void onAdClosed() {
        MatchChacracterActivity.adInProgress = false;
        if (this.host.winMusic.isPlaying()) {
            this.host.winMusic.pause();
        }
        if (this.host.audioOn && !this.host.bgMusic.isPlaying()) {
            this.host.bgMusic.start();
        }
        // The level is raised before tileKinds is chosen, so closing after level 2 deals level 3
        // with 15 kinds; going from 9 to 10 matches no branch and keeps the old count.
        this.host.level++;
        // More tile kinds as the level rises
        if (this.host.level < 3) {
            this.host.tileKinds = 12;
        } else if (this.host.level >= 3 && this.host.level < 6) {
            this.host.tileKinds = 15;
        } else if (this.host.level >= 6 && this.host.level < 10) {
            this.host.tileKinds = 30;
        }
        this.host.newBoard();
        this.host.touchState = 1;
        this.host.overlayY = 0;
        this.host.timer = new AdRetryTimer(this, 5000, 1000).start();
    }

    /**
     * Here nextAdRetryArmed gates a one-shot 5-second timer and is cleared as soon as that
     * timer starts.
     */
    public void onAdFailedToLoad(int errorCode) {
        if (this.host.nextAdRetryArmed) {
            this.host.timer = new AdShowTimer(this, 5000, 1000).start();
            this.host.nextAdRetryArmed = false;
        }
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
