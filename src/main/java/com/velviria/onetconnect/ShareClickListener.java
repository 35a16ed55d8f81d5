/*
 * Shares a plain-text message through the system chooser: the app name from resources is the
 * subject, and the body is that name followed, on a new line, by the http store link built from
 * the package name.
 */
package com.velviria.onetconnect;

import android.content.Intent;
import android.view.View;

/**
 * Shares the app name and its store link through a chooser.
 */
class ShareClickListener implements View.OnClickListener
{
    final StartGameActivity activity;

    ShareClickListener( StartGameActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + "\nhttp://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Wrapping in createChooser makes the user pick a target on every share, under a title
        // that is the app name.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_name)));
    }
}
