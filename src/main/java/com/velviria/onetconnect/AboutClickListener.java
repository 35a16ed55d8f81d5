/*
 * Handles a click by building and showing an about dialog from the activity's app name string plus
 * a fixed version text; its Close button has no listener, so pressing it only dismisses the
 * dialog.
 */
package com.velviria.onetconnect;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AboutClickListener implements View.OnClickListener
{
    final StartGameActivity activity;

    AboutClickListener( StartGameActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder alert=new AlertDialog.Builder(activity);
        alert.setTitle("About US");
        alert.setMessage(activity.getString(R.string.app_name) + " "+ "is free the game.\n" + "Current Version:" + "1.0.8");
        alert.setNegativeButton("Close", null);
        alert.create().show();


    }
}
