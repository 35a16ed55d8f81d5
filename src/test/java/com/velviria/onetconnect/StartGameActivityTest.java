package com.velviria.onetconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGameActivityTest {

    @Test
    public void opensWithActionBarHiddenAndSixEntries() {
        StartGameActivity activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        for (int id : new int[]{R.id.ll_number, R.id.ll_color, R.id.ll_character,
                R.id.ll_rate, R.id.ll_share, R.id.ll_about_us}) {
            View entry = activity.findViewById(id);
            assertNotNull(entry);
            assertEquals(View.VISIBLE, entry.getVisibility());
        }
    }
}
