/*
 * Handles a smiley pick in the rating dialog: low picks start a feedback email through a chooser,
 * high picks open the store listing, and both store IS_RATE as true in NoneActivity.ratePrefs.
 * After any pick from 0 to 4 it gives touch back to the game view and closes the dialog if it is
 * still showing; any other index returns at once and changes nothing.
 */
package com.velviria.onetconnect.none;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.velviria.onetconnect.R;
import com.hsalf.smilerating.SmileRating;

/**
 * Level 0 to 2 opens a feedback email and 3 to 4 opens the app's store page. Every handled level
 * sets IS_RATE, resets game.touchState and closes the dialog.
 */
class RatingSelectionListener implements SmileRating.OnSmileySelectionListener {
    final GameView game;
    final AlertDialog dialog;

    RatingSelectionListener(GameView gameView, AlertDialog alertDialog) {
        this.game = gameView;
        this.dialog = alertDialog;
    }

    @Override
    public void onSmileySelected(int level, boolean reselected) {
        switch (level) {
            case 0:
            case 1:
            case 2:
                // The flag is committed before the chooser starts, so it is saved even when no
                // email app exists.
                SharedPreferences.Editor editor = NoneActivity.ratePrefs.edit();
                editor.putBoolean("IS_RATE", true);
                editor.commit();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that declare they handle
                // email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send Feedback");
                // The body opens with the app name and a version line, then a blank line for the
                // user to write beneath.
                emailIntent.putExtra(Intent.EXTRA_TEXT, game.getResources().getString(R.string.app_name) + "\nVersion:" + "1.0.8" + "\n\n");
                try {
                    game.getContext().startActivity(Intent.createChooser(emailIntent, "Send Via"));
                } catch (ActivityNotFoundException ex) {
                    // When no activity can take the launch, a short toast is shown and the flow
                    // still reaches the touch reset and dismiss below.
                    Toast.makeText(game.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
            case 4:
                // Same launch as RateClickListener: a market: URI for this package first, then the
                // http listing if nothing handles market:.
                Uri uri = Uri.parse("market://details?id=" + game.getContext().getPackageName());
                Intent openURL = new Intent(Intent.ACTION_VIEW, uri);
                openURL.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    game.getContext().startActivity(openURL);
                } catch (ActivityNotFoundException e) {
                    game.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + game.getContext().getPackageName())));
                }
                // Written only after a launch returns, as in RateDialogListener.
                SharedPreferences.Editor editorStore = NoneActivity.ratePrefs.edit();
                editorStore.putBoolean("IS_RATE", true);
                editorStore.commit();
                break;
            default:
                // Returning here skips the touch reset and dismiss, so an unexpected index leaves
                // the dialog open.
                return;
        }
        game.touchState = 1;
        // The null and isShowing checks let the listener be built without a dialog and avoid
        // dismissing one that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
