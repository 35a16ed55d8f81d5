/*
 * Robolectric tests for the number mode: each test builds MainActivity through its full lifecycle,
 * takes its game view as the first child of the content frame and drives it only through taps,
 * flings, key presses and explicit draws, so the game clock moves one tick per drawn frame. Boards
 * are planted and read back through reflection on the view's board array and cellAt, and saved
 * games or top lists are seeded in the default SharedPreferences before start. System.exit is
 * refused for the whole class, so a pause that saves and exits surfaces as a SecurityException.
 */
package com.velviria.onetconnect;

import static com.velviria.onetconnect.GameTestSupport.fling;
import static com.velviria.onetconnect.GameTestSupport.get;
import static com.velviria.onetconnect.GameTestSupport.prefs;
import static com.velviria.onetconnect.GameTestSupport.set;
import static com.velviria.onetconnect.GameTestSupport.tap;
import static com.velviria.onetconnect.GameTestSupport.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The number mode (MainActivity with its OnetGameView), driven as a player drives it: taps and
 * flings on the view at the 800 x 480 design hit boxes, keys through onKeyDown, and one
 * view.draw per frame of the game loop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberModeTest {
    /**
     * The ARGB colour the tests expect on pixels covered by a drawn link between matched tiles.
     */
    private static final int LINK = 0xFFE600E6;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private OnetGameView view;
    /**
     * One bitmap at the 800 x 480 design size that every frames call draws into and returns, so a
     * later draw overwrites what an earlier caller read.
     */
    private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @BeforeClass
    public static void refuseExit() {
        GameTestSupport.refuseExit();
    }

    @AfterClass
    public static void allowExit() {
        GameTestSupport.allowExit();
    }

    @Before
    public void knowTheMedia() {
        // Every data source reports a 1000 ms duration with no preparation delay, so the shadow
        // media players can prepare and play the game's music.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void newBoardHoldsEachTileTypeAtItsQuota() {
        // Each pass seeds NUMBER and starts a fresh activity; e.g. 30 types over the 120 cells
        // must give 4 of each.
        for (int types : new int[] {12, 15, 30}) {
            prefs().edit().putInt("NUMBER", types).commit();
            start();
            assertQuota(types);
        }
    }

    @Test
    public void tappedPairsMatchAlongEachRouteAndShowTheirLink() {
        start();
        frames(15); // the board has slid in; taps count from here
        int[][] b = board();
        // Clearing every cell first leaves only the planted tiles, so each route below is open or
        // blocked exactly as laid out; type 9 tiles serve only as obstacles.
        for (int[] column : b) {
            Arrays.fill(column, 0);
        }
        b[1][2] = b[4][2] = 1;                        // straight along row 2
        b[6][1] = b[8][3] = 2;                        // one bend at (6, 3)
        b[10][1] = b[12][3] = 3;                      // two bends through column 11...
        b[10][3] = b[12][1] = 9;                      // ...since both corners are taken
        b[1][0] = b[5][0] = 4;                        // only over the top edge:
        b[2][0] = b[3][0] = b[4][0] = b[1][1] = b[5][1] = 9;
        b[2][5] = b[4][6] = 5;                        // (2, 5) is walled in
        b[1][5] = b[3][5] = b[2][4] = b[2][6] = 9;
        b[4][7] = 6;
        b[6][7] = b[8][7] = 7;

        // (150, 195) is the centre of empty cell (2, 2) on the straight route, so before the taps
        // it must not already show the link colour.
        assertNotEquals(LINK, frames(1).getPixel(150, 195));
        tapCell(view, 1, 2);
        tapCell(view, 4, 2);
        Bitmap shown = frames(1);
        assertEquals(LINK, shown.getPixel(150, 195));
        assertEquals(LINK, shown.getPixel(200, 195));
        // 10 px below the route stays unpainted, so the link is drawn as a thin line, not a filled
        // cell.
        assertNotEquals(LINK, shown.getPixel(150, 205));
        // Each pair adds 10 points, so the running score after each match is 10, 20, 30, 40 and
        // 50.
        assertRemoved(10, 1, 2, 4, 2);
        // One frame after the removal, the link is no longer on screen.
        assertNotEquals(LINK, frames(1).getPixel(150, 195));

        tapCell(view, 6, 1);
        tapCell(view, 8, 3);
        shown = frames(1);
        assertEquals(LINK, shown.getPixel(350, 195)); // down column 6, a 6-px bar
        assertNotEquals(LINK, shown.getPixel(360, 195));
        assertEquals(LINK, shown.getPixel(400, 245)); // along row 3
        assertRemoved(20, 6, 1, 8, 3);

        // Picked in reverse order, showing the order of the two taps does not matter for a
        // two-bend route.
        tapCell(view, 12, 3);
        tapCell(view, 10, 1);
        shown = frames(1);
        assertEquals(LINK, shown.getPixel(600, 195)); // up column 11
        assertNotEquals(LINK, shown.getPixel(610, 195));
        assertRemoved(30, 10, 1, 12, 3);

        // With (2..4, 0), (1, 1) and (5, 1) all taken, the only route leaves the board above row 0
        // and comes back down.
        tapCell(view, 1, 0);
        tapCell(view, 5, 0);
        assertRemoved(40, 1, 0, 5, 0);

        // None of these three taps scores: (2, 5) has no route to (4, 6), and (4, 6) and (4, 7)
        // differ in type.
        tapCell(view, 2, 5); // blocked pair
        tapCell(view, 4, 6);
        tapCell(view, 4, 7); // (4, 6) with a different type beside it
        // Enough frames for any removal to have run, so the surviving tiles and the unchanged
        // score show that nothing matched.
        frames(12);
        assertEquals(40, view.getScore());
        assertEquals(5, view.cellAt(2, 5));
        assertEquals(5, view.cellAt(4, 6));
        assertEquals(6, view.cellAt(4, 7));

        tapCell(view, 6, 7);
        tapCell(view, 8, 7);
        // A tap while a link is still drawn leaves (4, 7) in place with its type 6 after the pair
        // clears.
        tapCell(view, 4, 7); // while the pair's link is shown
        assertRemoved(50, 6, 7, 8, 7);
        assertEquals(6, view.cellAt(4, 7));
    }

    @Test
    public void eachFlingSlidesTheTiles() {
        start();
        frames(15);
        int[][] b = board();
        // Emptying (0, 0) gives row 0 and column 0 one gap each; every other row and column is
        // full and cannot slide.
        b[0][0] = 0;
        int[] row0 = new int[15];
        for (int i = 0; i < 15; i++) {
            row0[i] = b[i][0];
        }
        // board is indexed [x][y], so b[0] is column 0 from top to bottom, while row 0 has to be
        // gathered across the columns.
        int[] column0 = b[0].clone();
        int[] column5 = b[5].clone();

        // Sliding left closes the gap at (0, 0): each row-0 tile moves one cell left and (14, 0)
        // empties, while the full row 1 stays put.
        fling(view, 700, 30, 300, 30); // left
        for (int i = 0; i < 14; i++) {
            assertEquals(row0[i + 1], view.cellAt(i, 0));
        }
        assertEquals(0, view.cellAt(14, 0));
        assertEquals(column5[1], view.cellAt(5, 1));

        // Sliding right moves row 0 back, restoring every original cell including the empty (0,
        // 0).
        fling(view, 300, 30, 700, 30); // right
        for (int i = 0; i < 15; i++) {
            assertEquals(row0[i], view.cellAt(i, 0));
        }

        // Only column 0 has a gap, so up moves its tiles one cell up and empties (0, 7); a full
        // column such as 5 keeps its tiles.
        fling(view, 10, 400, 10, 100); // up
        for (int j = 0; j < 7; j++) {
            assertEquals(column0[j + 1], view.cellAt(0, j));
        }
        assertEquals(0, view.cellAt(0, 7));
        assertEquals(column5[1], view.cellAt(5, 1));

        fling(view, 10, 100, 10, 400); // down
        // b is still the view's own array, so once down restores column 0 it equals the copy taken
        // before the flings.
        assertTrue(Arrays.equals(column0, b[0]));

        b[3][3] = b[3][4] = 1;
        tapCell(view, 3, 3);
        tapCell(view, 3, 4);
        // The pair still scores and clears even though a fling arrives while its link is drawn.
        fling(view, 700, 30, 300, 30); // while the pair's link is shown
        assertRemoved(10, 3, 3, 3, 4);
    }

    @Test
    public void timeOutShowsTheLoseScreenAndReplayDealsTheSameLevel() {
        // Saved at level 4 with 15 types and 15999 elapsed, so two frames take the clock to 16000,
        // where it stops.
        saved(15, 4, 30, 15999, "12121212");
        start();
        frames(2);
        assertEquals(16000, view.getTimeCurrent());
        // The lose state holds touch at 0, swaps background music for lose music and freezes the
        // clock, as 60 more frames show.
        assertEquals(0, view.touch);
        assertTrue(view.loseMusic.isPlaying());
        assertFalse(view.bgMusic.isPlaying());
        frames(60);
        assertEquals(16000, view.getTimeCurrent());

        tap(view, 400, 270); // Replay
        // Replay keeps level 4 and its 15 types but zeroes the score and restarts the clock, which
        // reads 1 after one frame.
        assertEquals(4, view.getLevel());
        assertEquals(1, view.touch);
        assertEquals(0, view.getScore());
        assertQuota(15);
        assertFalse(view.loseMusic.isPlaying());
        assertTrue(view.bgMusic.isPlaying());
        frames(1);
        assertEquals(1, view.getTimeCurrent());

        frames(15);
        tapCell(view, 3, 3); // a pick when time runs out is not carried to the new board
        set(view, "timeElapsed", 15999);
        // timeElapsed was just forced to 15999, so these two frames time the board out with (3, 3)
        // still picked.
        frames(2);
        tap(view, 400, 270);
        // After Replay nothing is selected, shown by PX reading -1.
        assertEquals(-1, view.getPX());
    }

    @Test
    public void clearedBoardShowsTheWinScreenAndNextDealsTheNextLevel() {
        // Saved at level 2 with 12 types; the test expects tapping (0, 0) and (0, 1) to empty the
        // restored board.
        saved(12, 2, 0, 0, "11000000");
        start();
        frames(15);
        tapCell(view, 0, 0);
        tapCell(view, 0, 1);
        // Eight frames cover the removal and the switch to the win state: no tiles left, win music
        // instead of background music and touch held at 0.
        frames(8);
        assertEquals(0, view.countTiles());
        assertEquals(10, view.getScore());
        assertEquals(0, view.touch);
        assertTrue(view.winMusic.isPlaying());
        assertFalse(view.bgMusic.isPlaying());

        // Next raises level 2 to 3, crossing into the 15-type band, and deals a fresh board with
        // the clock at 0.
        tap(view, 417, 307); // Next
        assertEquals(3, view.getLevel());
        assertEquals(15, view.getNumber());
        assertQuota(15);
        assertEquals(1, view.touch);
        assertEquals(0, view.getTimeCurrent());
        assertFalse(view.winMusic.isPlaying());
    }

    @Test
    public void pauseStopsTheClockAndResumeRestartsIt() {
        start();
        frames(10);
        assertEquals(10, view.getTimeCurrent());

        // The same hit box at (775, 25) both pauses and resumes; while paused, frames still draw
        // but the clock and music stay stopped.
        tap(view, 775, 25); // pause
        frames(10);
        assertEquals(10, view.getTimeCurrent());
        assertFalse(view.bgMusic.isPlaying());

        tap(view, 775, 25); // resume
        frames(10);
        assertEquals(20, view.getTimeCurrent());
        assertTrue(view.bgMusic.isPlaying());
    }

    @Test
    public void menuOpensClosesTogglesSoundAndStartsANewGame() {
        // The restored clock starts at 500, so five frames read 505.
        saved(12, 2, 40, 500, "12345678");
        start();
        frames(5);
        assertEquals(505, view.getTimeCurrent());

        tap(view, 25, 25); // open: play stops
        assertEquals(1, view.getMenuOpened());
        frames(5);
        assertEquals(505, view.getTimeCurrent());
        tap(view, 25, 25); // close: play goes on
        assertEquals(0, view.getMenuOpened());
        frames(5);
        assertEquals(510, view.getTimeCurrent());

        tap(view, 25, 25);
        // Sound toggles act at once, stopping or restarting background music while the menu stays
        // open.
        tap(view, 730, 130); // sound off
        assertFalse(view.getAudio());
        assertFalse(view.bgMusic.isPlaying());
        tap(view, 730, 130); // sound on
        assertTrue(view.getAudio());
        assertTrue(view.bgMusic.isPlaying());

        // New game closes the menu, resets level, score and clock and deals a 12-type board, the
        // level-0 quota.
        tap(view, 420, 130); // New game
        assertEquals(0, view.getMenuOpened());
        assertEquals(0, view.getScore());
        assertEquals(0, view.getLevel());
        assertEquals(0, view.getTimeCurrent());
        assertQuota(12);
        frames(5);
        assertEquals(5, view.getTimeCurrent());

        // after a won level 6: level 0's types, the win music stops and the banner drops again
        saved(30, 6, 0, 0, "11000000");
        start();
        frames(15);
        tapCell(view, 0, 0);
        tapCell(view, 0, 1);
        // 60 frames let the win state settle before New game is taken from the menu.
        frames(60);
        assertTrue(view.winMusic.isPlaying());
        tap(view, 25, 25);
        tap(view, 420, 130);
        assertQuota(12);
        assertFalse(view.winMusic.isPlaying());
        assertTrue(view.bgMusic.isPlaying());
        assertEquals(0, get(view, "dialogSlide"));

        frames(15); // a pair still linked when New game is chosen stays off the new board
        // Copying the type of (0, 0) into (0, 1) makes a pair that can be matched straight away.
        board()[0][1] = board()[0][0];
        tapCell(view, 0, 0);
        tapCell(view, 0, 1);
        tap(view, 25, 25);
        tap(view, 420, 130);
        frames(11);
        // After the 11 frames that a removal takes, all 120 cells are still filled, so the old
        // pair's removal never reached the new board.
        assertEquals(120, view.countTiles());
    }

    @Test
    public void saveScoreKeepsTheTopTenSortedByLevel() {
        // Level 6 with score 20 and a three-entry list; the new entry is ranked by level, between
        // Bob's 5 and Ann's 9.
        saved(30, 6, 20, 0, "12345678");
        top("Ann", 9, "Bob", 5, "Cy", 2);
        start();

        AlertDialog dialog = openSave();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Dee");
        dialog.findViewById(R.id.ok).performClick();
        assertTop("Ann", 9, "Dee", 6, "Bob", 5, "Cy", 2);
        assertFalse(dialog.isShowing());
        assertEquals(1, view.touch);

        // An empty name saves nothing but still closes the dialog.
        dialog = openSave();
        ((EditText) dialog.findViewById(R.id.editText)).setText("");
        dialog.findViewById(R.id.ok).performClick();
        assertTop("Ann", 9, "Dee", 6, "Bob", 5, "Cy", 2);
        assertFalse(dialog.isShowing());

        // With ten entries stored, Eve at 6 goes in sixth and the lowest, N10 at 1, drops off so
        // the list stays at ten.
        top("N1", 12, "N2", 11, "N3", 10, "N4", 9, "N5", 8,
                "N6", 5, "N7", 4, "N8", 3, "N9", 2, "N10", 1);
        dialog = openSave();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Eve");
        dialog.findViewById(R.id.ok).performClick();
        assertTop("N1", 12, "N2", 11, "N3", 10, "N4", 9, "N5", 8,
                "Eve", 6, "N6", 5, "N7", 4, "N8", 3, "N9", 2);

        // With score 0 the save option shows an info dialog instead, and the stored list stays as
        // it was.
        top("Ann", 9);
        set(view, "score", 0);
        dialog = openSave(); // the info dialog, not the name dialog
        assertNull(dialog.findViewById(R.id.editText));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, view.touch);
        assertTop("Ann", 9);
    }

    @Test
    public void topTenListsTheStoredEntries() {
        top("Ann", 9, "Bob", 4, "Cy", 1);
        start();
        tap(view, 25, 25);
        tap(view, 560, 230); // Top 10
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Top 10", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.listView1);
        // Rows read rank, name and level, in the stored order.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1. Ann has 9 levels", list.getAdapter().getItem(0));
        assertEquals("2. Bob has 4 levels", list.getAdapter().getItem(1));
        assertEquals("3. Cy has 1 levels", list.getAdapter().getItem(2));
        shadowOf(Looper.getMainLooper()).idle(); // lays the list out
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("1. Ann has 9 levels", row.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.color_top_best),
                row.getCurrentTextColor());

        // The list dialog holds touch at 0 until it is dismissed; a main-looper pass then hands
        // touch back.
        assertEquals(0, view.touch);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.touch);
    }

    @Test
    public void aboutRatingSetsIsRateAndOpensEmailOrStore() {
        start();
        // The first about dialog shows the rating bar because IS_RATE is not yet stored.
        AlertDialog about = openAbout();
        assertEquals("Version: 1.0.8",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.smile_rating).getVisibility());
        // Smiley 1 is a low rating: the test expects IS_RATE set, a chooser around an rfc822
        // ACTION_SEND, the dialog closed and touch restored.
        choose(about, 1);
        assertTrue(MainActivity.rateAppPreferences.getBoolean("IS_RATE", false));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertFalse(about.isShowing());
        assertEquals(1, view.touch);

        // Once IS_RATE is stored, the rating bar and its prompt are hidden, and the negative
        // button still returns touch after the looper runs.
        about = openAbout();
        assertEquals(View.GONE, about.findViewById(R.id.smile_rating).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.tv_msg_rate).getVisibility());
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.touch);

        // Clearing the preferences brings the rating bar back, so the high-rating path can run.
        MainActivity.rateAppPreferences.edit().clear().commit();
        about = openAbout();
        // Smiley 4 goes to the store: the market: URI for this package is started and IS_RATE is
        // set.
        choose(about, 4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velviria.onetconnect", store.getDataString());
        assertTrue(MainActivity.rateAppPreferences.getBoolean("IS_RATE", false));
        assertFalse(about.isShowing());
    }

    @Test
    public void backClosesTheMenuAndOtherwiseFinishes() {
        start();
        tap(view, 25, 25);
        assertEquals(1, view.getMenuOpened());
        // With the menu open, back only closes it and returns touch; the second press, with
        // nothing open, finishes the activity.
        back();
        assertEquals(0, view.getMenuOpened());
        assertEquals(1, view.touch);
        assertFalse(activity.isFinishing());

        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSavesTheGameAndANewActivityRestoresIt() {
        start();
        frames(20);
        int[][] b = board();
        // Distinct types 10 to 25 in columns 0 and 1 check that every saved cell keeps its
        // position.
        for (int j = 0; j < 8; j++) {
            b[0][j] = 10 + j;
            b[1][j] = 18 + j;
        }
        // Column 2 also holds a -1 and a 0, so the save must keep those values as well as ordinary
        // types.
        b[2] = new int[] {26, 27, 28, 29, 30, -1, 0, 7};
        view.number = 30;
        view.level = 7;
        view.audioOn = false;
        set(view, "score", 70);
        // The pick at (3, 3) is part of the saved state and comes back as PX and PY.
        tapCell(view, 3, 3);
        // A deep copy taken now, since pausing may change or replace the live board before the
        // comparison.
        int[][] expected = new int[15][];
        for (int i = 0; i < 15; i++) {
            expected[i] = b[i].clone();
        }

        // onPause saves and then calls System.exit; the refusing manager turns that call into a
        // SecurityException, so reaching fail means nothing tried to exit.
        try {
            controller.pause();
            fail("onPause should call System.exit after saving");
        } catch (SecurityException expectedExit) {
            // refused by the class's SecurityManager
        }
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("SavedGame", false));
        // The exact stored strings fix the row format, so any change to how rows are written fails
        // here.
        assertEquals("abcdefgh", p.getString("row0", null));
        assertEquals("iklmnopq", p.getString("row1", null));
        assertEquals("rstuv-107", p.getString("row2", null));

        // A fresh activity over the saved preferences must restore board, score, level, types,
        // clock, selection and sound off, and resume the clock on the next frame.
        start();
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 8; j++) {
                assertEquals("cell " + i + "," + j, expected[i][j], view.cellAt(i, j));
            }
        }
        assertEquals(70, view.getScore());
        assertEquals(7, view.getLevel());
        assertEquals(30, view.getNumber());
        assertEquals(20, view.getTimeCurrent());
        assertEquals(3, view.getPX());
        assertEquals(3, view.getPY());
        assertFalse(view.getAudio());
        assertFalse(view.bgMusic.isPlaying());
        frames(1);
        assertEquals(21, view.getTimeCurrent());
    }

    @Test
    public void adsRetryAfterFailedLoadsAndClosedAdsReplayOrAdvance() {
        // One tick short of time-out at level 4 with 15 types, so two frames later the level is
        // lost.
        saved(15, 4, 0, 15999, "12121212");
        // Sound off: under the host, a playing looping MediaPlayer posts main-looper tasks every
        // second, twice as many each second, which msToNextLoad would have to step through.
        prefs().edit().putBoolean("Audio", false).commit();
        start(); // the first load has failed during setup
        // The failed first load has left a retry timer; a second failure report must leave that
        // same timer in place.
        Object retry = activity.countDownTimer;
        assertTrue(retry instanceof AdFinishTimer);
        registered().onAdFailedToLoad(3);
        assertSame(retry, activity.countDownTimer);
        assertOneRetry();

        frames(2); // time out
        tap(view, 400, 270); // Replay, which loads at once
        assertTrue(registered() instanceof GameAdListener);
        // Replay queues a load with no delay, and its failure then leads to exactly one retry.
        assertEquals(0, msToNextLoad());
        assertOneRetry();
        frames(3);
        // Emptying a cell marks the old board, so the full quota checked after the close shows a
        // new board was dealt.
        board()[0][0] = 0;
        // Closing the ad after a loss replays level 4 with the clock at 0 and touch on, and the
        // next load is queued 5 s later.
        registered().onAdClosed();
        assertEquals(4, view.getLevel());
        assertQuota(15);
        assertEquals(0, view.getTimeCurrent());
        assertEquals(1, view.touch);
        assertEquals(5000, msToNextLoad());
        // Drains the reload and anything else queued on the main looper before the next round.
        shadowOf(Looper.getMainLooper()).idle();

        // A board with a single pair, so matching it wins the level.
        int[][] b = board();
        for (int[] column : b) {
            Arrays.fill(column, 0);
        }
        b[0][0] = b[0][1] = 1;
        frames(15);
        tapCell(view, 0, 0);
        tapCell(view, 0, 1);
        frames(8); // won
        tap(view, 417, 307); // Next
        // After a win, Next registers a different listener and moves to level 5; closing its ad
        // moves on again to level 6, the first 30-type level.
        assertTrue(registered() instanceof ScoreAdListener);
        assertEquals(5, view.getLevel());
        assertEquals(0, msToNextLoad());
        assertOneRetry();
        registered().onAdClosed();
        assertEquals(6, view.getLevel());
        assertQuota(30);
        assertEquals(1, view.touch);
        assertEquals(5000, msToNextLoad());
    }

    // ---- driving the app ----

    private void start() {
        // setup runs create, start, resume and the visible step, so the restore in onCreate and
        // onResume have both run before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The game view is the activity's content view, so it is the first child of
        // android.R.id.content.
        view = (OnetGameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Bitmap frames(int n) {
        Canvas canvas = new Canvas(screen);
        for (int i = 0; i < n; i++) {
            // Each draw is one frame of the game loop, and nothing here waits on real time, so
            // game timing depends only on how many frames are drawn.
            view.draw(canvas);
        }
        return screen;
    }

    private void back() {
        // Calls onKeyDown directly rather than dispatching the key, so only the activity's own
        // back handling is exercised.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private AlertDialog openSave() {
        tap(view, 25, 25);
        // (270, 230) is the save entry in the open menu; the latest AlertDialog is the one it
        // showed, and the menu must have closed.
        tap(view, 270, 230);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, view.getMenuOpened());
        return dialog;
    }

    private AlertDialog openAbout() {
        tap(view, 25, 25);
        // (400, 330) is the About entry in the open menu.
        tap(view, 400, 330);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks the child at index smiley in the rating bar, which the tests expect to act as picking
     * that rating.
     */
    private static void choose(AlertDialog about, int smiley) {
        ((ViewGroup) about.findViewById(R.id.smile_rating)).getChildAt(smiley).performClick();
    }

    /** Steps the main looper until the ads stand-in has a load pending: ms taken, or -1. */
    private static long msToNextLoad() {
        // Reads the private handler of the interstitial ad object; a pending message with what 0
        // on it counts as a queued load.
        Handler ads = (Handler) get(MainActivity.interstitialAd, "handler");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long t0 = SystemClock.uptimeMillis();
        // Runs main-looper tasks one at a time, moving fake time to each, until a load is queued,
        // nothing is scheduled or 10 s of fake time have passed; e.g. a retry due in 5 s returns
        // 5000.
        while (!ads.hasMessages(0) && !main.getNextScheduledTaskTime().isZero()
                && SystemClock.uptimeMillis() - t0 < 10_000) {
            main.runOneTask();
        }
        return ads.hasMessages(0) ? SystemClock.uptimeMillis() - t0 : -1;
    }

    /** The failed load starts one retry timer; it loads again 5 s later, and that is all. */
    private static void assertOneRetry() {
        shadowOf(Looper.getMainLooper()).idle(); // the pending load fails
        assertEquals(5000, msToNextLoad());
        shadowOf(Looper.getMainLooper()).idle(); // and so does the retry
        assertEquals(-1, msToNextLoad());
    }

    private static AdListener registered() {
        // The listener currently set on the ad, read reflectively so the test can fire its
        // callbacks directly.
        return (AdListener) get(MainActivity.interstitialAd, "adListener");
    }

    // ---- state ----

    /** Writes a saved game for MainActivity.onCreate to restore; rows are row0, row1, ... */
    private static void saved(int number, int level, int score, int time, String... rows) {
        // SavedGame true is what makes the activity restore these values; the row strings are
        // stored exactly as passed.
        SharedPreferences.Editor e = prefs().edit().putBoolean("SavedGame", true)
                .putInt("NUMBER", number).putInt("SavedLevel", level)
                .putInt("SavedScore", score).putInt("timeBefore", time);
        for (int i = 0; i < rows.length; i++) {
            e.putString("row" + i, rows[i]);
        }
        e.commit();
    }

    /** Stores a top list as name, level, name, level, ... */
    private static void top(Object... entries) {
        // number_has holds the count and entries are numbered from 1; e.g. three pairs write
        // data_name1 to data_name3 and data_score1 to data_score3.
        SharedPreferences.Editor e = prefs().edit().putInt("number_has", entries.length / 2);
        for (int k = 0; k < entries.length / 2; k++) {
            e.putString("data_name" + (k + 1), (String) entries[2 * k]);
            e.putInt("data_score" + (k + 1), (Integer) entries[2 * k + 1]);
        }
        e.commit();
    }

    private static void assertTop(Object... entries) {
        SharedPreferences p = prefs();
        // The stored count is checked as well as each entry, so an entry beyond the expected list
        // also fails.
        assertEquals(entries.length / 2, p.getInt("number_has", 0));
        for (int k = 0; k < entries.length / 2; k++) {
            assertEquals(entries[2 * k], p.getString("data_name" + (k + 1), null));
            assertEquals(entries[2 * k + 1], p.getInt("data_score" + (k + 1), -1));
        }
    }

    private void assertQuota(int types) {
        assertEquals(types, view.getNumber());
        // Index 0 counts empty cells and is never checked; every type from 1 to types must appear
        // 120 / types times, e.g. 8 for 15 types, and a cell value above types throws
        // ArrayIndexOutOfBoundsException.
        int[] count = new int[types + 1];
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 8; j++) {
                count[view.cellAt(i, j)]++;
            }
        }
        for (int t = 1; t <= types; t++) {
            assertEquals("tiles of type " + t, 120 / types, count[t]);
        }
    }

    /** Checks the score, then draws the frames that show the link and checks the pair went. */
    private void assertRemoved(int score, int x1, int y1, int x2, int y2) {
        assertEquals(score, view.getScore());
        // 11 frames is how long the tests allow for a matched pair to leave the board.
        frames(11);
        assertEquals(0, view.cellAt(x1, y1));
        assertEquals(0, view.cellAt(x2, y2));
    }

    private int[][] board() {
        // Returns the view's live array, so writes through it change the game directly.
        return (int[][]) get(view, "board");
    }

}
