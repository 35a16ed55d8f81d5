/*
 * Dialog click handler that sets the game view's touch flag to 1 for any button pressed.
 */
package com.velviria.onetconnect;

import android.content.DialogInterface;

class DialogResumeListener implements DialogInterface.OnClickListener {
    final OnetGameView gameView;

    DialogResumeListener(OnetGameView onetGameView) {
        this.gameView = onetGameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.gameView.touch = 1;
    }
}
