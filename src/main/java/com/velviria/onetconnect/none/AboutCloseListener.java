/*
 * Dialog button handler that hands input back to the game view by setting its touchState to 1, as
 * the other handlers in this package do.
 */
package com.velviria.onetconnect.none;

import android.content.DialogInterface;

class AboutCloseListener implements DialogInterface.OnClickListener {
    final GameView game;

    AboutCloseListener(GameView gameView) {
        this.game = gameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, touch is re-enabled.
        this.game.touchState = 1;
    }
}
