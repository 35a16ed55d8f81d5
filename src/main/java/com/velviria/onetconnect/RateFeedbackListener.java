/*
 * Handles a smiley chosen in the start screen's rating dialog: levels 3 and 4 open the app's store
 * listing, and levels 0 to 2 open an email chooser whose subject, body and chooser title come from
 * localized string resources. After any handled level the dialog is dismissed and IS_RATE true is
 * committed through the activity's editor; any other level returns early and leaves both
 * untouched.
 */
package com.velviria.onetconnect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hsalf.smilerating.SmileRating;

class RateFeedbackListener implements SmileRating.OnSmileySelectionListener
{
    final StartGameActivity activity;
    /**
     * Used only for the no-email-client toast; the intents are launched from the activity.
     */
    final Context context;
    final AlertDialog dialog;

    RateFeedbackListener( StartGameActivity activity, Context context, AlertDialog dialog )
    {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onSmileySelected(int level,boolean reselected){

        // The reselected flag is ignored, so a repeated selection launches the store or the email
        // chooser again.
        switch (level) {
            case 4:
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent openURL = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store activity from the back stack once it is left, while
                // NEW_DOCUMENT plus MULTIPLE_TASK start it as a separate task.
                openURL.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(openURL);
                } catch (ActivityNotFoundException e) {
                    // Runs only if no app handles market URIs, sending the same package id to the
                    // web store page instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + activity.getPackageName())));
                }
                break;
            case 3:

                Uri uri2 = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent openURL2 = new Intent(Intent.ACTION_VIEW, uri2);
                openURL2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(openURL2);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + activity.getPackageName())));
                }
                break;
            case 2:

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_feedback));
                // The body is the app name, a newline, the localized version label followed by the
                // fixed version digits, then a blank line for the user's text.
                emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + "\n" + activity.getString(R.string.version) + "1.0.8" + "\n\n");
                try {
                    // The chooser title is localized; a missing mail handler is caught and
                    // reported with a toast, so the code below still dismisses the dialog and
                    // records the rating.
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                final Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
                emailIntent1.setType("message/rfc822");
                emailIntent1.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent1.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_feedback));
                emailIntent1.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + "\n" + activity.getString(R.string.version) + "1.0.8" + "\n\n");

                try {
                    activity.startActivity(Intent.createChooser(emailIntent1, activity.getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

                }
                break;
            case 0:
                final Intent emailIntent0 = new Intent(Intent.ACTION_SEND);
                emailIntent0.setType("message/rfc822");
                emailIntent0.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent0.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_feedback));
                emailIntent0.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + "\n" + activity.getString(R.string.version) + "1.0.8" + "\n\n");

                try {
                    activity.startActivity(Intent.createChooser(emailIntent0, activity.getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Returning here skips the dismissal and the IS_RATE write, so an unrecognized
                // level leaves the dialog open.
                return;
        }



        // Runs after the launch attempt for every handled level, whichever branch was taken.
        dialog.dismiss();



        // The same activity editor is used by RateLaterClickListener; commit writes the flag
        // synchronously.
        activity.rateEditor.putBoolean("IS_RATE", true);
        activity.rateEditor.commit();

    }
}
