/*
 * Acts on a smiley chosen in a rating dialog. Every handled index writes IS_RATE=true to
 * MatchChacracterActivity.prefs, launches another app, sets the board view's touchState to 1 and
 * dismisses the dialog if it is still showing. The low indices build an email intent shown through
 * a chooser, and the high ones try the store app by a market: URI and fall back to a web store
 * page. Any index outside 0 to 4 returns without touching preferences, touch state or the dialog.
 */
package com.velviria.onetconnect.character;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.velviria.onetconnect.R;
import com.hsalf.smilerating.SmileRating;

/**
 * Maps rating index smiley to an action: 0 to 2 open a feedback email, 3 and 4 open the store
 * page. reselected is not used.
 */
class RatingSelectListener implements SmileRating.OnSmileySelectionListener{
    /**
     * Supplies the Context, Resources and touchState used by every branch.
     */
    final OnetBoardView host;
    /**
     * May be null; each branch checks it and dismisses the dialog only while it is still showing.
     */
    final AlertDialog dialog;

    RatingSelectListener(OnetBoardView boardView,AlertDialog alertDialog){
        host=boardView;
        dialog=alertDialog;
    }

    public void onSmileySelected(int smiley, boolean reselected) {
        Uri parse;
        Intent intent;
        SharedPreferences.Editor edit;
        switch (smiley) {
            case 0:
                edit = MatchChacracterActivity.prefs.edit();
                edit.putBoolean("IS_RATE", true);
                // commit writes synchronously, so in these branches the flag is stored before the
                // intent launches and stays set even when no email app exists.
                edit.commit();
                intent = new Intent("android.intent.action.SEND");
                // The message/rfc822 type limits the chooser to apps that accept email.
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@developer.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Send Feedback");
                // The body starts with the app name from resources, followed by a fixed version
                // line.
                intent.putExtra("android.intent.extra.TEXT", host.getResources().getString(R.string.app_name) + "\nVersionn:1.0.8\n\n");
                try {
                    // With no app able to take the intent, startActivity throws
                    // ActivityNotFoundException and a short toast is shown instead.
                    host.getContext().startActivity(Intent.createChooser(intent, "Send Via"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(host.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // Runs whether the launch worked or not, so the board takes touches again either
                // way.
                host.touchState = 1;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            // Cases 1 and 2 repeat case 0 step for step.
            case 1:
                edit = MatchChacracterActivity.prefs.edit();
                edit.putBoolean("IS_RATE", true);
                edit.commit();
                intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@developer.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Send Feedback");
                intent.putExtra("android.intent.extra.TEXT", host.getResources().getString(R.string.app_name) + "\nVersion:1.0.8\n\n");
                try {
                    host.getContext().startActivity(Intent.createChooser(intent, "Send Via"));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(host.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                host.touchState = 1;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                edit = MatchChacracterActivity.prefs.edit();
                edit.putBoolean("IS_RATE", true);
                edit.commit();
                intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@developer.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Send Feedback");
                intent.putExtra("android.intent.extra.TEXT", host.getResources().getString(R.string.app_name) + "\nVersionn:1.0.8\n\n");
                try {
                    host.getContext().startActivity(Intent.createChooser(intent, "Send Via"));
                } catch (ActivityNotFoundException e3) {
                    Toast.makeText(host.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                host.touchState = 1;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 3:
                // Built from the running package name, so the listing opened is this app's own.
                parse = Uri.parse("market://details?id=" + host.getContext().getPackageName());
                intent = new Intent("android.intent.action.VIEW", parse);
                // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    host.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e4) {
                    // Only the market: launch is caught; if this web fallback also finds no
                    // handler, its exception leaves the method before the flag, touchState and
                    // dialog steps below.
                    host.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + host.getContext().getPackageName())));
                }
                // Here the flag is written after the launch, the reverse of the order in the email
                // branches.
                edit = MatchChacracterActivity.prefs.edit();
                edit.putBoolean("IS_RATE", true);
                edit.commit();
                host.touchState = 1;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            // Identical to case 3.
            case 4:
                parse = Uri.parse("market://details?id=" + host.getContext().getPackageName());
                intent = new Intent("android.intent.action.VIEW", parse);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    host.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e5) {
                    host.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + host.getContext().getPackageName())));
                }
                edit = MatchChacracterActivity.prefs.edit();
                edit.putBoolean("IS_RATE", true);
                edit.commit();
                host.touchState = 1;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
            // For example, with index 5 or -1 nothing is stored, touchState keeps its value and
            // the dialog stays open.
            default:
                return;
        }
    }
}
