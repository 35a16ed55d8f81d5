/*
 * Reacts to a smiley chosen in a rating dialog shown over the game view by sending the level to
 * one of two outcomes: levels 0 to 2 open an email chooser prefilled with a feedback subject and
 * the app name and version, while levels 3 and 4 open the app's store page. Every handled level
 * also writes IS_RATE true into MainActivity.rateAppPreferences, sets the game view's touch field
 * to 1 and dismisses the dialog if it is still showing. Any other level falls to the empty default
 * and changes nothing.
 */
package com.velviria.onetconnect;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.hsalf.smilerating.SmileRating;

class RateDialogListener implements SmileRating.OnSmileySelectionListener
{
    /**
     * Supplies the context for launching intents and toasts and the resources for the app name,
     * and receives touch = 1 after a choice.
     */
    final OnetGameView gameView;
    /**
     * May be null; each case checks it before dismissing.
     */
    final AlertDialog dialog;

    RateDialogListener( OnetGameView gameView, AlertDialog dialog )
    {
        this.gameView = gameView;
        this.dialog = dialog;
    }

    @Override
    public void onSmileySelected(int level,boolean reselected){

        // The reselected flag is not consulted, so picking the same smiley again repeats the whole
        // action, including another email chooser or store launch.
        switch (level) {
            case 1:
                // commit writes synchronously, so the flag is stored before the email chooser
                // takes the user out of the app.
                SharedPreferences.Editor editor1 = MainActivity.rateAppPreferences.edit();
                editor1.putBoolean("IS_RATE", true);
                editor1.commit();
                final Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the matching activities to those that handle email-style
                // messages.
                emailIntent1.setType("message/rfc822");
                emailIntent1.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent1.putExtra(Intent.EXTRA_SUBJECT, "Send Feedback");
                emailIntent1.putExtra(Intent.EXTRA_TEXT, gameView.getResources().getString(R.string.app_name) + "\nVersion:" + "1.0.8" + "\n\n");

                try {
                    // Wrapping the intent in a chooser lets the user pick the mail app; if no
                    // activity can take it, the exception below becomes a short toast rather than
                    // ending the callback.
                    gameView.getContext().startActivity(Intent.createChooser(emailIntent1, "Send Via"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(gameView.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();

                }
                // Set whether or not the email launch succeeded, since it sits after the
                // try/catch.
                gameView.touch = 1;

                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                break;

            case 0:
                SharedPreferences.Editor editor0 = MainActivity.rateAppPreferences.edit();
                editor0.putBoolean("IS_RATE", true);
                editor0.commit();

                final Intent emailIntent0 = new Intent(Intent.ACTION_SEND);
                emailIntent0.setType("message/rfc822");
                emailIntent0.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent0.putExtra(Intent.EXTRA_SUBJECT, "Send Feedback");
                emailIntent0.putExtra(Intent.EXTRA_TEXT, gameView.getResources().getString(R.string.app_name) + "\nVersionn:" + "1.0.8" + "\n\n");

                try {
                    gameView.getContext().startActivity(Intent.createChooser(emailIntent0, "Send Via"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(gameView.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                gameView.touch = 1;

                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                break;
            case 2:
                SharedPreferences.Editor editor2 = MainActivity.rateAppPreferences.edit();
                editor2.putBoolean("IS_RATE", true);
                editor2.commit();

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, gameView.getResources().getString(R.string.app_name) + "\nVersionn:" + "1.0.8" + "\n\n");

                try {
                    gameView.getContext().startActivity(Intent.createChooser(emailIntent, "Send Via"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(gameView.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();



                }
                gameView.touch = 1;

                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                break;
            case 3:

                // The market scheme targets an installed store app, using this package's name as
                // the listing id.
                Uri uri2 = Uri.parse("market://details?id=" + gameView.getContext().getPackageName() );
                Intent openURL2 = new Intent( Intent.ACTION_VIEW, uri2 );
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own rather than on top of the game.
                openURL2.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
                try
                {
                    gameView.getContext().startActivity( openURL2 );
                }
                catch( ActivityNotFoundException e )
                {
                    // Fallback when no app handles the market scheme: the same listing as a web
                    // URL, which a browser can open.
                    gameView. getContext().startActivity( new Intent( Intent.ACTION_VIEW,
                            Uri.parse( "http://play.google.com/store/apps/details?id="
                                    + gameView.getContext().getPackageName() ) ) );
                }
                // In the store branches the flag is committed after the launch attempt, the
                // reverse of the email branches.
                SharedPreferences.Editor editor3 = MainActivity.rateAppPreferences.edit();
                editor3.putBoolean("IS_RATE", true);
                editor3.commit();
                gameView.touch = 1;

                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                break;
            case 4:
                Uri uri = Uri.parse("market://details?id=" + gameView.getContext().getPackageName());
                Intent openURL = new Intent(Intent.ACTION_VIEW, uri);
                openURL.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    gameView.getContext().startActivity(openURL);
                } catch (ActivityNotFoundException e) {
                    gameView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + gameView.getContext().getPackageName())));
                }
                SharedPreferences.Editor editor4 = MainActivity.rateAppPreferences.edit();
                editor4.putBoolean("IS_RATE", true);
                editor4.commit();
                gameView.touch = 1;

                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
                break;
            default:
        }


    }
}
