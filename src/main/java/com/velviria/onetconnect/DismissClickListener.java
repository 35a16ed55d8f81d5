/*
 * Closes the dialog it was built with when the clicked view is tapped; the activity reference is
 * kept, but the click only calls dismiss on that dialog.
 */
package com.velviria.onetconnect;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissClickListener implements View.OnClickListener
{
    final StartGameActivity activity;
    final AlertDialog dialog;

    DismissClickListener( StartGameActivity activity, AlertDialog dialog )
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
