/*
 * Handles the later button of the rating dialog by dismissing it and committing IS_RATE true
 * through the activity's editor, the same flag the rating listeners write after a choice.
 */
package com.velviria.onetconnect;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class RateLaterClickListener implements View.OnClickListener
{
    final StartGameActivity activity;
    final AlertDialog dialog;

    RateLaterClickListener( StartGameActivity activity, AlertDialog dialog )
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.rateEditor.putBoolean("IS_RATE", true);
        activity.rateEditor.commit();
    }
}
