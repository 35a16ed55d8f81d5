/*
 * Renders the launcher screen to a PNG and, when a mode is given, follows the intent its button
 * recorded into the game activity, then renders that game's board after 40 frames. start drives
 * the whole flow. screenshot sizes a bitmap to an already laid-out view and passes it to save,
 * which owns the output directory and names each file after its argument.
 */
package com.velviria.onetconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command, not part of the normal test run: it starts the launcher activity in
 * its host, Robolectric, on the 800 x 480 landscape display, and writes what it shows to
 * target/screens. With -Dmode=number, color or character it taps that mode's button and writes
 * the first screen of the game that the start screen asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Gives every data source media info with a 1000 ms duration, so the shadow MediaPlayer
        // can prepare the activity's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StartGameActivity start = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        screenshot(start.getWindow().getDecorView(), "start");

        String mode = System.getProperty("mode", "");
        // An empty or unknown mode maps to 0, which no resource id takes, so the run ends after
        // the start screenshot.
        int button = mode.equals("number") ? R.id.ll_number
                : mode.equals("color") ? R.id.ll_color
                : mode.equals("character") ? R.id.ll_character : 0;
        if (button == 0) {
            return;
        }
        start.findViewById(button).performClick();
        // Under Robolectric the click only records the intent. The game activity is therefore
        // built here from the recorded component class, using the same intent so its extras reach
        // the game.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // The first child of the content frame is the view the game set as its content. It is
        // drawn into a fixed 800 x 480 bitmap rather than one sized from the view.
        View board = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        // Each draw is one frame of the game loop; the board slides in over its first frames.
        for (int i = 0; i < 40; i++) {
            board.draw(new Canvas(frame));
        }
        save(frame, mode);
    }

    private static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; if the directory can't be made, opening the stream
        // below fails instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(dir, name + ".png").getAbsolutePath());
    }
}
