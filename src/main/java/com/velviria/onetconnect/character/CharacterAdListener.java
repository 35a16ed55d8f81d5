package com.velviria.onetconnect.character;

/**
 * Rebuilds the board at the current level after pausing loseMusic; level itself is never changed
 * here.
 */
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
        OnetBoardView boardView;
        int i;
        // More tile kinds as the level rises
        if (this.host.level < 3) {
            boardView = this.host;
            i = 12;
            boardView.tileKinds = i;
        } else if (this.host.level >= 3 && this.host.level < 6) {
            boardView = this.host;
            i = 15;
            boardView.tileKinds = i;
        } else if (this.host.level >= 6 && this.host.level < 10) {
            boardView = this.host;
            i = 30;
            boardView.tileKinds = i;
        }
        // tileKinds is chosen before newBoard. From level 10 upward no branch matches, so
        // tileKinds keeps its previous value.
        this.host.newBoard();
        this.host.touchState = 1;
        this.host.overlayY = 0;
        // 5000 ms in total with a tick every 1000 ms; start() returns the timer itself, so
        // host.timer holds it.
        this.host.timer = new InterstitialRetryTimer(this, 5000, 1000).start();
    }

    public void onAdFailedToLoad(int i) {
        OnetBoardView boardView = this.host;
        // Starts the timer at most once; replayRetryAllowed is cleared so later calls start no
        // second timer.
        if (boardView.replayRetryAllowed) {
            boardView.timer = new InterstitialReloadTimer(this, 5000, 1000).start();
            this.host.replayRetryAllowed = false;
        }
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
