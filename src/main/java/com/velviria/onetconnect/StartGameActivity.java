/*
 * Start menu that launches one of three game modes and drives a rate prompt. onCreate counts
 * launches in the RATE_US preferences under KEY_RATE and shows the rating dialog at chosen counts
 * unless IS_RATE is true. Clicking a mode opens its activity in a new task and finishes this menu.
 */
package com.velviria.onetconnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velviria.onetconnect.character.MatchChacracterActivity;
import com.velviria.onetconnect.none.NoneActivity;
import com.hsalf.smilerating.SmileRating;

public class StartGameActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    private LinearLayout numberLayout, colorLayout, characterLayout;
    SharedPreferences rateSharedPreferences;
    SharedPreferences.Editor rateEditor;
    private int rateCount;
    boolean ratePromptEnabled;

    /**
     * onCreate overwrites rateCount from preferences, so these starting values only matter before
     * that.
     */
    public StartGameActivity() {
        this.rateCount = 0;
        this.ratePromptEnabled = true;
    }
    /**
     * Builds the rating dialog from its layout; the dialog is created before the listeners so that
     * each listener receives the instance it acts on, and only then is it shown.
     */
    private void showRatePrompt(final Context context) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        final View dialogRate = LayoutInflater.from(context).inflate(R.layout.dialog_enjoying_rate, null);
        SmileRating smileRating = dialogRate.findViewById(R.id.smile_rating);
        builder.setView(dialogRate);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        smileRating.setOnSmileySelectionListener(new RateFeedbackListener(this, context, dialog));
        dialogRate.findViewById(R.id.btn_ask).setOnClickListener(new RateLaterClickListener(this, dialog));
        dialogRate.findViewById(R.id.btn_remid).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_number:
                intent = new Intent(getApplicationContext(),com.velviria.onetconnect.MainActivity.class);
                break;
            case R.id.ll_color:
                intent = new Intent(getApplicationContext(), NoneActivity.class);
                break;
            case R.id.ll_character:
                intent = new Intent(getApplicationContext(), MatchChacracterActivity.class);
                break;
            default:
                return;
        }
        // Calling finish() after starting the game removes the menu, so it is not left underneath
        // the game.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);
        this.rateSharedPreferences = getSharedPreferences("RATE_US", 0);
        this.rateEditor = this.rateSharedPreferences.edit();

        // Initializes the ads SDK with an AdLoadedListener as its completion callback.
        com.google.android.gms.ads.MobileAds.initialize(this, new AdLoadedListener(this));
        getSupportActionBar().hide();

        numberLayout = findViewById(R.id.ll_number);
        colorLayout = findViewById(R.id.ll_color);
        characterLayout = findViewById(R.id.ll_character);
        numberLayout.setOnClickListener(this);
        characterLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);

        // Launch counter: values below 2 just increment; 2, 5, 7 and 9 increment and prompt; the
        // other values from 3 to 10 increment; 11 and above stay as they are. Starting from 0, the
        // prompt appears on the 3rd, 6th, 8th and 10th launch, and the count stops at 11.
        this.rateCount = this.rateSharedPreferences.getInt("KEY_RATE", 0);
        if (this.rateCount >= 2) {
            if (this.rateCount == 2 || this.rateCount == 5 || this.rateCount == 7 || this.rateCount == 9) {
                this.rateCount++;
                this.rateEditor.putInt("KEY_RATE", this.rateCount);
                this.rateEditor.commit();
                // The count is saved before the IS_RATE check, so a user who has already rated
                // still advances the counter without seeing the dialog.
                if (!this.rateSharedPreferences.getBoolean("IS_RATE", false)) {
                    showRatePrompt(this);
                }
            } else if (this.rateCount > 2 && this.rateCount < 11) {
                this.rateCount++;
                this.rateEditor.putInt("KEY_RATE", this.rateCount);
                this.rateEditor.commit();
            }
        } else {
            this.rateCount++;
            this.rateEditor.putInt("KEY_RATE", this.rateCount);
            this.rateEditor.commit();
        }
        findViewById(R.id.ll_rate).setOnClickListener(new RateClickListener(this));
        findViewById(R.id.ll_share).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.ll_about_us).setOnClickListener(new AboutClickListener(this));
    }
}
