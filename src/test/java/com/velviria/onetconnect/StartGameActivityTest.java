/*
 * Checks the launcher screen under Robolectric at 800 x 480 landscape: which entries are visible,
 * the intents the mode buttons start, the rate prompt counted in the RATE_US preferences, and the
 * rate, share and about entries. Each call to launch builds a fresh activity. Preferences persist
 * across launches within one test, which is what lets the rate test count launches.
 * launchAndGetPrompt compares the latest dialog before and after a launch, so only a dialog opened
 * by that launch counts.
 */
package com.velviria.onetconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.onetconnect.character.MatchChacracterActivity;
import com.velviria.onetconnect.none.NoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGameActivityTest {

    private StartGameActivity launch() {
        return Robolectric.buildActivity(StartGameActivity.class).setup().get();
    }

    /** The rate prompt this launch showed, or null. */
    private Dialog launchAndGetPrompt(StartGameActivity[] started) {
        Dialog before = ShadowDialog.getLatestDialog();
        started[0] = launch();
        Dialog latest = ShadowDialog.getLatestDialog();
        // If this launch shows nothing, a prompt from an earlier launch is still the latest
        // dialog. Comparing its identity with the one from before keeps it from counting twice,
        // and a dismissed dialog also yields null.
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    private SharedPreferences ratePrefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("RATE_US", Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithActionBarHiddenAndSixEntries() {
        StartGameActivity activity = launch();
        assertFalse(activity.getSupportActionBar().isShowing());
        for (int id : new int[]{R.id.ll_number, R.id.ll_color, R.id.ll_character,
                R.id.ll_rate, R.id.ll_share, R.id.ll_about_us}) {
            View entry = activity.findViewById(id);
            assertNotNull(entry);
            assertEquals(View.VISIBLE, entry.getVisibility());
        }
    }

    @Test
    public void eachModeButtonStartsItsActivityAndFinishesTheStartScreen() {
        int[] buttons = {R.id.ll_number, R.id.ll_color, R.id.ll_character};
        // Parallel to buttons: index i pairs a button with the activity class its click must
        // start.
        Class<?>[] modes = {MainActivity.class, NoneActivity.class, MatchChacracterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click finishes the screen it came from, so a fresh activity is launched for
            // every button.
            StartGameActivity activity = launch();
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(modes[i].getName(), started.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void ratePromptShowsOnThirdSixthAndEighthLaunchUntilRated() {
        // The one-slot array lets the helper return the launched activity alongside the dialog, so
        // store intents are read from the activity that owns the prompt.
        StartGameActivity[] activity = new StartGameActivity[1];
        assertNull(launchAndGetPrompt(activity));
        assertNull(launchAndGetPrompt(activity));
        // 3rd launch: "later" only closes it.
        Dialog prompt = launchAndGetPrompt(activity);
        assertNotNull(prompt);
        // btn_remid closes the dialog without writing IS_RATE, so the launch count keeps deciding
        // when the next prompt appears.
        prompt.findViewById(R.id.btn_remid).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(ratePrefs().contains("IS_RATE"));
        assertNull(launchAndGetPrompt(activity));
        assertNull(launchAndGetPrompt(activity));
        // 6th launch: the best smiley opens the store page and ends the prompts.
        prompt = launchAndGetPrompt(activity);
        assertNotNull(prompt);
        ((ViewGroup) prompt.findViewById(R.id.smile_rating)).getChildAt(4).performClick();
        // The smiley at index 4 is the best rating. Its intent is recorded on the 6th launch's
        // activity, which showed the dialog.
        Intent store = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals("market://details?id=com.velviria.onetconnect", store.getDataString());
        assertFalse(prompt.isShowing());
        assertTrue(ratePrefs().getBoolean("IS_RATE", false));
        // With the flag cleared again, the 8th launch asks; "don't ask" sets the flag.
        ratePrefs().edit().putBoolean("IS_RATE", false).commit();
        // The 7th launch shows no prompt; the 8th, below, does.
        assertNull(launchAndGetPrompt(activity));
        prompt = launchAndGetPrompt(activity);
        assertNotNull(prompt);
        prompt.findViewById(R.id.btn_ask).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(ratePrefs().getBoolean("IS_RATE", false));
        // 10th launch would ask, but IS_RATE is set.
        assertNull(launchAndGetPrompt(activity));
        assertNull(launchAndGetPrompt(activity));
        // KEY_RATE counts every launch, including those after IS_RATE is set, so ten launches
        // leave 10.
        assertEquals(10, ratePrefs().getInt("KEY_RATE", 0));
    }

    @Test
    public void lowSmileyOpensAFeedbackEmail() {
        // Storing 2 makes the next launch the 3rd, which brings up the prompt without two warm-up
        // launches.
        ratePrefs().edit().putInt("KEY_RATE", 2).commit();
        StartGameActivity[] activity = new StartGameActivity[1];
        Dialog prompt = launchAndGetPrompt(activity);
        ((ViewGroup) prompt.findViewById(R.id.smile_rating)).getChildAt(0).performClick();
        Intent chooser = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT, so type and subject are read from
        // that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Send Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(prompt.isShowing());
        // A low rating sets IS_RATE just as the store path does, which ends further prompts.
        assertTrue(ratePrefs().getBoolean("IS_RATE", false));
    }

    @Test
    public void rateOpensTheStorePage() {
        StartGameActivity activity = launch();
        activity.findViewById(R.id.ll_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The Rate entry uses the same market URI as the best smiley in the prompt.
        assertEquals("market://details?id=com.velviria.onetconnect", store.getDataString());
    }

    @Test
    public void shareOpensAChooserWithTheAppName() {
        StartGameActivity activity = launch();
        activity.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Both the app name and the store id must appear somewhere in the shared text; their order
        // and the wording around them are not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.velviria.onetconnect"));
    }

    @Test
    public void aboutShowsTheVersion() {
        StartGameActivity activity = launch();
        activity.findViewById(R.id.ll_about_us).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        // The version is matched as a substring of the about dialog's message, so any change to
        // the version string breaks this test.
        assertTrue(message.getText().toString().contains("Current Version:1.0.8"));
    }
}
