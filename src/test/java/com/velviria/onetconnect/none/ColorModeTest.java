/*
 * Drives NoneActivity and its GameView under Robolectric with real taps, flings, key presses,
 * drawn frames and lifecycle calls, then checks the board, score, level, clock, music, dialogs and
 * stored preferences. Each test writes preferences first (a saved game, top-ten entries or a
 * rating flag), because start() builds a fresh activity that reads them while it is created. The
 * board is a 15 x 8 int array indexed [x][y] that the tests read and edit in place through the
 * view's board field. frames() renders into a bitmap the size of the screen, so a pixel there is
 * the pixel at that screen point. Tiles slide in over about 16 frames, so tests draw those frames
 * before tapping cells.
 */
package com.velviria.onetconnect.none;

import static com.velviria.onetconnect.GameTestSupport.fling;
import static com.velviria.onetconnect.GameTestSupport.get;
import static com.velviria.onetconnect.GameTestSupport.idle;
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.velviria.onetconnect.GameTestSupport;
import com.velviria.onetconnect.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the color mode (NoneActivity + GameView) as a player would, on the 800 x 480 design
 * display (scale 1): the board starts at (25, 70) and a cell is 50 x 50.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorModeTest {
    /**
     * Checked only at single cell centres: a pixel that is not this colour before a match and is
     * this colour after it shows that the link crossed that cell.
     */
    private static final int LINK = 0xFFE600E6; // the colour the link is drawn in

    /**
     * Matches the 800 x 480 display, so frame pixels line up with touch coordinates; every
     * frames() call draws into this same bitmap.
     */
    private final Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    /**
     * Replaced by every start(), so a test that starts twice checks only the second activity
     * afterwards.
     */
    private ActivityController<NoneActivity> ctl;
    private NoneActivity act;
    private GameView v;

    @BeforeClass
    public static void refuseExit() {
        // Needed for the whole class because onPause reaches System.exit;
        // leavingSavesAndNextStartRestores expects that exit to surface as a SecurityException.
        GameTestSupport.refuseExit();
    }

    @AfterClass
    public static void allowExit() {
        GameTestSupport.allowExit();
    }

    @Before
    public void noAdShowing() {
        // The flag is static, so a true value set by the ad test would otherwise carry into the
        // next test run in the same JVM.
        NoneActivity.adShowing = false;
    }

    // ---- driving the app ----

    private void start() {
        // Gives every media source a 1000 ms entry, so the music players the activity creates can
        // load under Robolectric's MediaPlayer shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() carries the activity through create, start and resume, so the saved game is
        // already restored when this returns.
        ctl = Robolectric.buildActivity(NoneActivity.class).setup();
        act = ctl.get();
        // The game view is the content frame's first child.
        v = (GameView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Writes the keys NoneActivity restores a saved game from. */
    private static void saved(int level, int number, int score, int time, String... rows) {
        SharedPreferences.Editor e = prefs().edit().putBoolean("SavedGame", true)
                .putInt("SavedLevel", level).putInt("NUMBER", number)
                .putInt("SavedScore", score).putInt("timeBefore", time);
        // Row i becomes column x = i, one character per cell from y = 0; rows not passed are not
        // written, which leaves those columns empty, as the cleared-board test relies on.
        for (int i = 0; i < rows.length; i++) e.putString("row" + i, rows[i]);
        e.commit();
    }

    /**
     * Each column reads types 1..8 from top to bottom, giving a full 120-tile board; the restore
     * test expects y + 1 in every column it leaves unchanged.
     */
    private static String[] fullRows() {
        String[] rows = new String[15];
        Arrays.fill(rows, "12345678");
        return rows;
    }

    /** Runs n frames of the game loop and returns the last one drawn. */
    private Bitmap frames(int n) {
        // Each draw advances the game one frame, so n draws move the clock n units and the slide
        // and link animations n steps.
        Canvas c = new Canvas(shot);
        for (int i = 0; i < n; i++) v.draw(c);
        return shot;
    }

    /**
     * Decodes the drawable from resources and reads one pixel, to compare with the same spot of a
     * banner on screen.
     */
    private int art(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(act.getResources(), drawable).getPixel(x, y);
    }

    private int[][] board() throws Exception {
        // The array comes back live, so writes through lay and clearBoard change the running game.
        return (int[][]) get(v, "board");
    }

    /**
     * Arguments after value come in x, y pairs; lay(0, 3, 3, 4, 3) empties (3, 3) and (4, 3).
     */
    private void lay(int value, int... xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2) board()[xy[i]][xy[i + 1]] = value;
    }

    private void clearBoard() throws Exception {
        // Zero is an empty cell; with every cell zero, the next frames count the level as won, as
        // the ad test shows.
        for (int[] column : board()) Arrays.fill(column, 0);
    }

    /** The board holds exactly 120/n tiles of each type 1..n and nothing else. */
    private void assertQuota(int n) throws Exception {
        // Slots for values 0..30; a tile value outside that range throws here. Worked: 120 / 12 =
        // 10, 120 / 15 = 8, 120 / 30 = 4 of each type.
        int[] count = new int[31];
        for (int[] column : board()) for (int k : column) count[k]++;
        assertEquals(0, count[0]);
        // Types above n must be absent, so a deal with the wrong type count fails even when the
        // total is 120.
        for (int k = 1; k <= 30; k++) assertEquals("tiles of type " + k, k <= n ? 120 / n : 0, count[k]);
    }

    /** The board holds exactly the given (value, x, y) tiles. */
    private void assertTiles(int... vxy) throws Exception {
        int[][] expected = new int[15][8];
        for (int i = 0; i < vxy.length; i += 3) expected[vxy[i + 1]][vxy[i + 2]] = vxy[i];
        // Comparing deepToString strings makes a failure print the whole expected and actual
        // board.
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(board()));
    }

    private AdListener registeredAdListener() throws Exception {
        // The ad is static and shared, so the tests fire its load failure and close callbacks
        // directly on the listener it holds.
        return (AdListener) get(NoneActivity.interstitialAd, "adListener");
    }

    /** The once-only flag of a retry listener, re-armed, is cleared by the reload's failure at 5 s. */
    private void assertReloadAfter5s(Object owner, String flag) throws Exception {
        set(owner, flag, true);
        // The flag stays true until the reload the timer starts at 5 s fails and clears it: 4500
        // ms is before that, 4500 + 600 = 5100 ms after.
        idle(4500);
        assertTrue("reloaded before 5 s", (Boolean) get(owner, flag));
        idle(600);
        assertFalse("no reload at 5 s", (Boolean) get(owner, flag));
        idle(10000); // let the retry that failure started run out
    }

    // ---- the tests ----

    @Test
    public void newBoardHoldsEachTypeAtItsQuota() throws Exception {
        start(); // a first game: 12 types
        // With no NUMBER stored, a first game deals 12 types.
        assertEquals(12, v.getNumber());
        assertQuota(12);
        for (int n : new int[] {15, 30}) {
            // NUMBER sets how many types the next start deals: 15 gives 8 of each, 30 gives 4.
            prefs().edit().putInt("NUMBER", n).commit();
            start();
            assertEquals(n, v.getNumber());
            assertQuota(n);
        }
    }

    @Test
    public void tapsMatchPairsAlongEveryRouteAndDrawTheLink() throws Exception {
        start();
        // Filling with 12 walls every cell, so only the cells emptied on the next line, and the
        // space outside the board, are open for routes.
        for (int[] column : board()) Arrays.fill(column, 12);
        lay(0, 3, 3, 4, 3, 8, 3, 8, 4, 9, 4, 12, 1, 12, 2, 12, 3);
        lay(1, 2, 3, 5, 3);   // straight along row 3
        lay(2, 8, 2, 10, 4);  // one bend at (8, 4)
        lay(3, 11, 1, 13, 3); // two bends through column 12
        // (4, 0) and (5, 0) still hold 12, so the only route runs above row 0, outside the board.
        lay(4, 3, 0, 6, 0);   // only round the top edge
        lay(5, 13, 6);
        lay(6, 13, 7);        // a pair of different colours
        // (1, 3) still holds 12 between the two 7s.
        lay(7, 1, 2, 1, 4);   // same colour, walled in
        frames(16);           // the tiles slide in; taps count once they are in place
        // (200, 245) is the centre of cell (3, 3): (200 - 25) / 50 = 3.5 and (245 - 70) / 50 =
        // 3.5; likewise (450, 245) is (8, 3) and (500, 295) is (9, 4).
        assertNotEquals(LINK, frames(1).getPixel(200, 245));
        assertNotEquals(LINK, shot.getPixel(450, 245));
        assertNotEquals(LINK, shot.getPixel(500, 295));

        tapCell(v, 2, 3);
        tapCell(v, 5, 3);
        // A matched pair scores 10.
        assertEquals(10, v.getScore());
        assertEquals("straight link over (3, 3)", LINK, frames(1).getPixel(200, 245));
        frames(15);
        // The sum is zero only if both cells emptied, since no tile here is negative.
        assertEquals(0, v.cellAt(2, 3) + v.cellAt(5, 3));

        tapCell(v, 8, 2);
        tapCell(v, 10, 4);
        assertEquals(20, v.getScore());
        frames(1);
        assertEquals("vertical leg over (8, 3)", LINK, shot.getPixel(450, 245));
        assertEquals("horizontal leg over (9, 4)", LINK, shot.getPixel(500, 295));
        frames(15);
        assertEquals(0, v.cellAt(8, 2) + v.cellAt(10, 4));

        tapCell(v, 11, 1);
        tapCell(v, 13, 3);
        assertEquals(30, v.getScore());
        frames(15);
        assertEquals(0, v.cellAt(11, 1) + v.cellAt(13, 3));

        tapCell(v, 3, 0);
        tapCell(v, 6, 0);
        assertEquals(40, v.getScore());
        frames(15);
        assertEquals(0, v.cellAt(3, 0) + v.cellAt(6, 0));

        tapCell(v, 13, 6);
        tapCell(v, 13, 7);
        tapCell(v, 1, 2);
        tapCell(v, 1, 4);
        frames(15);
        // Neither the mixed-colour pair nor the walled-in pair scored, and all four tiles stay.
        assertEquals(40, v.getScore());
        assertEquals(5, v.cellAt(13, 6));
        assertEquals(6, v.cellAt(13, 7));
        assertEquals(7, v.cellAt(1, 2));
        assertEquals(7, v.cellAt(1, 4));

        // (0, 6) and (0, 7) both still hold 12 and touch, so they match directly.
        tapCell(v, 0, 6);
        tapCell(v, 0, 7);
        tapCell(v, 13, 6); // while the pair's link is shown
        frames(15);
        assertEquals(50, v.getScore());
        assertEquals(0, v.cellAt(0, 6) + v.cellAt(0, 7));
        // The tap made while the link was shown picked nothing, so tile 5 stays.
        assertEquals(5, v.cellAt(13, 6));
    }

    @Test
    public void eachFlingSlidesTheTiles() throws Exception {
        start();
        clearBoard();
        lay(1, 5, 3);
        lay(2, 5, 4);
        lay(3, 9, 3);
        // A fling moves every tile one cell, not to the edge: (5, 3) goes to (4, 3), (5, 4) to (4,
        // 4), (9, 3) to (8, 3).
        fling(v, 600, 300, 300, 300); // left
        assertTiles(1, 4, 3, 2, 4, 4, 3, 8, 3);
        fling(v, 300, 300, 600, 300); // right
        assertTiles(1, 5, 3, 2, 5, 4, 3, 9, 3);
        // Up lowers y by one: (5, 4) becomes (5, 3) and (5, 3) becomes (5, 2), the two moving
        // together.
        fling(v, 400, 420, 400, 150); // up
        assertTiles(1, 5, 2, 2, 5, 3, 3, 9, 2);
        fling(v, 400, 150, 400, 420); // down
        assertTiles(1, 5, 3, 2, 5, 4, 3, 9, 3);

        lay(4, 0, 6, 0, 7);
        frames(16);
        tapCell(v, 0, 6);
        tapCell(v, 0, 7);
        fling(v, 600, 300, 300, 300); // while the pair's link is shown
        frames(15);
        // Only the matched pair left; the fling made during the link moved nothing.
        assertTiles(1, 5, 3, 2, 5, 4, 3, 9, 3);
    }

    @Test
    public void timeOutShowsLoseScreenAndReplayDealsSameLevel() throws Exception {
        // 15990 plus one unit per frame reaches 16000 on the tenth frame, where this level's time
        // runs out.
        saved(4, 15, 30, 15990, fullRows());
        start();
        frames(9);
        // touchState 1 accepts board input; 0 blocks it while the banner, pause or menu is up.
        assertEquals(1, v.touchState);
        frames(61); // time runs out on frame 10; the banner then slides down
        assertEquals(0, v.touchState);
        assertEquals(16000, v.getTimeCurrent());
        assertTrue(v.loseMusic.isPlaying());
        assertFalse(v.bgMusic.isPlaying());
        assertEquals("lose banner", art(R.drawable.lose, 50, 50), frames(1).getPixel(300, 150));
        tapCell(v, 3, 3);
        // getPX of -1 means no tile is picked.
        assertEquals("board taps refused", -1, v.getPX());

        tap(v, 400, 275); // Replay
        assertEquals(4, v.getLevel());
        // Replay keeps the level and its type count but resets the score and the clock.
        assertEquals(15, v.getNumber());
        assertQuota(15);
        assertEquals(0, v.getTimeCurrent());
        assertEquals(0, v.getScore());
        assertEquals(1, v.touchState);
        assertFalse(v.loseMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());

        frames(16);
        tapCell(v, 3, 3); // a pick when time runs out is not carried to the new board
        set(v, "timeElapsed", 15999);
        // 15999 plus one frame ends the game; the second frame lets the lose screen take input.
        frames(2);
        tap(v, 400, 275);
        assertEquals(-1, v.getPX());
    }

    @Test
    public void clearedBoardShowsWinScreenAndNextDealsNextLevel() throws Exception {
        // Only column 0, rows 0 and 1, hold type 1; the unwritten columns load empty, so this one
        // pair clears the board.
        saved(2, 12, 0, 0, "11000000");
        start();
        frames(16);
        tapCell(v, 0, 0);
        tapCell(v, 0, 1);
        assertEquals(10, v.getScore());
        frames(60); // the pair goes, then the banner slides down
        assertEquals(0, v.countRemaining());
        assertEquals(0, v.touchState);
        assertTrue(v.winMusic.isPlaying());
        assertFalse(v.bgMusic.isPlaying());
        assertEquals("win banner", art(R.drawable.winner, 50, 50), frames(1).getPixel(300, 150));

        tap(v, 417, 307); // Next
        assertEquals(3, v.getLevel());
        // Level 3 deals 15 types where level 2 dealt 12.
        assertEquals(15, v.getNumber());
        assertQuota(15);
        assertEquals(0, v.getScore());
        assertEquals(0, v.getTimeCurrent());
        assertEquals(1, v.touchState);
        assertFalse(v.winMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
    }

    @Test
    public void pauseStopsTheClockAndResumeRestartsIt() throws Exception {
        start();
        frames(16);
        int t = v.getTimeCurrent();
        // The pause button at the top right toggles.
        tap(v, 775, 25);
        assertEquals(0, v.touchState);
        assertFalse(v.bgMusic.isPlaying());
        frames(10);
        // The clock stays frozen across the 10 paused frames.
        assertEquals(t, v.getTimeCurrent());
        tapCell(v, 3, 3);
        assertEquals("board taps refused", -1, v.getPX());

        tap(v, 775, 25);
        assertEquals(1, v.touchState);
        assertTrue(v.bgMusic.isPlaying());
        frames(10);
        // After resuming, 10 frames add 10 units.
        assertEquals(t + 10, v.getTimeCurrent());
    }

    @Test
    public void menuOpensClosesTogglesSoundAndStartsNewGame() throws Exception {
        saved(5, 15, 30, 500, fullRows());
        start();
        // Opening the menu blocks board input and stops the clock, as 500 is unchanged after five
        // frames.
        tap(v, 25, 25);
        assertEquals(1, v.getMenuOpened());
        assertEquals(0, v.touchState);
        frames(5);
        assertEquals(500, v.getTimeCurrent());
        tap(v, 25, 25);
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);

        tap(v, 25, 25);
        // The same button turns sound off and back on, stopping and restarting the background
        // music.
        tap(v, 730, 130); // sound off
        assertFalse(v.audio);
        assertFalse(v.bgMusic.isPlaying());
        tap(v, 730, 130); // sound on
        assertTrue(v.audio);
        assertTrue(v.bgMusic.isPlaying());

        // New game resets to level 0 with a full, freshly dealt board.
        tap(v, 420, 130); // New game
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);
        assertEquals(0, v.getScore());
        assertEquals(0, v.getLevel());
        assertEquals(0, v.getTimeCurrent());
        assertQuota(v.getNumber());

        // after a won level 6: level 0's types, the win music stops and the banner drops again
        String[] rows = new String[15];
        Arrays.fill(rows, "00000000");
        rows[0] = "11000000";
        saved(6, 30, 0, 0, rows);
        start();
        frames(16);
        tapCell(v, 0, 0);
        tapCell(v, 0, 1);
        frames(60);
        assertTrue(v.winMusic.isPlaying());
        tap(v, 25, 25);
        tap(v, 420, 130);
        assertEquals(12, v.getNumber());
        assertQuota(12);
        assertFalse(v.winMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
        // dialogY back at 0 means the win banner starts from the top again.
        assertEquals(0, get(v, "dialogY"));

        frames(16); // a pair still linked when New game is chosen stays off the new board
        // Gives (0, 1) the type of (0, 0) so the two tiles match.
        board()[0][1] = board()[0][0];
        tapCell(v, 0, 0);
        tapCell(v, 0, 1);
        tap(v, 25, 25);
        tap(v, 420, 130);
        frames(15);
        // A full 120 shows the linked pair's removal did not reach the new board.
        assertEquals(120, v.countRemaining());
    }

    private void saveAs(String name) {
        // Opens the menu and taps Save, types the name and confirms; the dialog must close and
        // board input return.
        tap(v, 25, 25);
        tap(v, 270, 230); // Save
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText)).setText(name);
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, v.touchState);
    }

    private static void assertTop(Object... nameLevel) {
        // number_has is the entry count, and data_score<i> holds the level reached, not the score.
        assertEquals(nameLevel.length / 2, prefs().getInt("number_has", 0));
        for (int i = 0; i < nameLevel.length / 2; i++) {
            assertEquals(nameLevel[2 * i], prefs().getString("data_name" + (i + 1), null));
            assertEquals(nameLevel[2 * i + 1], prefs().getInt("data_score" + (i + 1), -1));
        }
    }

    @Test
    public void saveScoreKeepsTopTenSortedByLevel() throws Exception {
        saved(5, 15, 0, 0, fullRows());
        prefs().edit().putInt("number_has", 2).putString("data_name1", "Ann").putInt("data_score1", 7)
                .putString("data_name2", "Bob").putInt("data_score2", 2).commit();
        start();
        tap(v, 25, 25);
        tap(v, 270, 230); // Save with a score of 0
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // No name field means this is the information dialog shown for a score of 0, with nothing
        // to save.
        assertNull(info.findViewById(R.id.editText));
        info.findViewById(R.id.ok).performClick();
        assertFalse(info.isShowing());
        assertEquals(1, v.touchState);

        set(v, "score", 20);
        saveAs("Cat");
        // Cat is stored with level 5 and placed between levels 7 and 2.
        assertTop("Ann", 7, "Cat", 5, "Bob", 2);
        saveAs("");
        // An empty name adds no entry.
        assertTop("Ann", 7, "Cat", 5, "Bob", 2);

        SharedPreferences.Editor e = prefs().edit().putInt("number_has", 10);
        for (int i = 1; i <= 10; i++) e.putString("data_name" + i, "P" + i).putInt("data_score" + i, 22 - 2 * i);
        // Levels run 22 - 2i: 20 for P1 down to 2 for P10.
        e.commit(); // levels 20, 18, ... 2
        // Dee at level 5 goes between P8 (6) and P9 (4); P10 at level 2 drops off, so the list
        // keeps ten entries.
        saveAs("Dee");
        assertTop("P1", 20, "P2", 18, "P3", 16, "P4", 14, "P5", 12, "P6", 10, "P7", 8, "P8", 6,
                "Dee", 5, "P9", 4);
    }

    @Test
    public void topTenListsStoredEntries() throws Exception {
        // Slots 1 and 3 only and no number_has; the list still shows both, each with its slot
        // number.
        prefs().edit().putString("data_name1", "Ann").putInt("data_score1", 7)
                .putString("data_name3", "Cid").putInt("data_score3", 3).commit();
        start();
        tap(v, 25, 25);
        tap(v, 560, 230); // Top 10
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ListView list = d.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1. Ann has 7 levels", list.getAdapter().getItem(0));
        assertEquals("3. Cid has 3 levels", list.getAdapter().getItem(1));
        assertEquals(0, v.getMenuOpened());
        assertEquals(0, v.touchState);
        d.dismiss();
        // Lets the dismiss handling run before input is checked.
        idle(0);
        assertEquals(1, v.touchState);
    }

    private AlertDialog openAbout() {
        tap(v, 25, 25);
        tap(v, 405, 330);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void aboutRatingSetsIsRateAndOpensEmailOrStore() throws Exception {
        start();
        // The rating flag is kept in this separate preferences file.
        SharedPreferences rate = act.getSharedPreferences("RATE_APP_ENYOING", 0);
        AlertDialog d = openAbout();
        View smiles = d.findViewById(R.id.smile_rating);
        assertEquals(View.VISIBLE, smiles.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_msg_rate).getVisibility());
        ((ViewGroup) smiles).getChildAt(1).performClick(); // "Bad": feedback email
        assertTrue(rate.getBoolean("IS_RATE", false));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertFalse(d.isShowing());
        // Choosing a rating closes the About dialog and returns board input.
        assertEquals(1, v.touchState);

        d = openAbout(); // rated: the smileys are hidden
        assertEquals(View.GONE, d.findViewById(R.id.smile_rating).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_msg_rate).getVisibility());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Close
        idle(0);
        assertFalse(d.isShowing());
        assertEquals(1, v.touchState);

        // Clearing the flag brings the smiley row back.
        rate.edit().putBoolean("IS_RATE", false).commit();
        d = openAbout();
        ((ViewGroup) d.findViewById(R.id.smile_rating)).getChildAt(4).performClick(); // "Great": store
        assertTrue(rate.getBoolean("IS_RATE", false));
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velviria.onetconnect", store.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void backClosesMenuOrFinishes() throws Exception {
        start();
        tap(v, 25, 25);
        // With the menu open, Back closes it and returns false without finishing.
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing open, Back finishes the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void leavingSavesAndNextStartRestores() throws Exception {
        String[] rows = fullRows();
        rows[0] = "abcdefgh";  // 10..17
        rows[1] = "iklmnopq";  // 18..25
        rows[2] = "rstuv-109"; // 26..30, -1, 0, 9
        saved(7, 30, 40, 1234, rows);
        int[][] expected = new int[15][8];
        // Every unchanged column is the fullRows column 1..8.
        for (int x = 0; x < 15; x++) for (int y = 0; y < 8; y++) expected[x][y] = y + 1;
        expected[0] = new int[] {10, 11, 12, 13, 14, 15, 16, 17};
        expected[1] = new int[] {18, 19, 20, 21, 22, 23, 24, 25};
        expected[2] = new int[] {26, 27, 28, 29, 30, -1, 0, 9};
        start();
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(board()));
        assertEquals(40, v.getScore());
        assertEquals(7, v.getLevel());
        assertEquals(1234, v.getTimeCurrent());
        assertTrue(v.bgMusic.isPlaying());

        // 1234 + 16 frames = 1250, the time later saved.
        frames(16);
        tapCell(v, 3, 3); // select one tile
        tap(v, 25, 25);
        tap(v, 730, 130); // sound off
        tap(v, 25, 25);
        try {
            // onPause saves the game and then reaches System.exit.
            ctl.pause();
            fail("onPause did not reach System.exit");
        } catch (SecurityException expectedExit) {
            // the state is saved before the exit
        }
        assertTrue(prefs().getBoolean("SavedGame", false));
        assertEquals("abcdefgh", prefs().getString("row0", null));
        assertEquals("iklmnopq", prefs().getString("row1", null));
        // The rows are written back character for character, "-1" included.
        assertEquals("rstuv-109", prefs().getString("row2", null));
        assertEquals(1250, prefs().getInt("timeBefore", 0));
        assertFalse(prefs().getBoolean("Audio", true));

        start();
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(board()));
        assertEquals(40, v.getScore());
        assertEquals(7, v.getLevel());
        assertEquals(30, v.getNumber());
        assertEquals(1250, v.getTimeCurrent());
        assertFalse(v.audio);
        assertFalse(v.bgMusic.isPlaying());
        assertEquals(3, v.getPX());
        assertEquals(3, v.getPY());
        // The picked cell (3, 3) is restored; NX of -1 shows no second pick.
        assertEquals(-1, v.getNX());
    }

    @Test
    public void adsRetryAfterFailedLoadAndCloseReplaysOrAdvances() throws Exception {
        // The saved time of 16000 is already up, so the first frame shows the lose screen.
        saved(4, 15, 30, 16000, fullRows());
        start(); // its first load failed while starting
        CountDownTimer first = act.timer;
        assertTrue(first instanceof AdFinishTimer);
        assertFalse(act.adRetryArmed);
        // A second failure while the first retry timer runs leaves that timer in place.
        registeredAdListener().onAdFailedToLoad(3);
        assertSame("one retry timer only", first, act.timer);
        assertReloadAfter5s(act, "adRetryArmed");

        frames(1); // time is up
        assertEquals(0, v.touchState);
        tap(v, 400, 275); // Replay, no ad to show
        idle(0);
        assertTrue(v.timer instanceof GameAdTimer);
        assertFalse(v.replayAdRetryArmed);
        // Lets the replay's retry timer run out.
        idle(10000);
        set(v, "timeElapsed", 16000);
        frames(1);
        assertTrue(v.loseMusic.isPlaying());
        NoneActivity.adShowing = true; // as when the ad had shown
        // Closing the ad replays level 4 with a fresh 15-type board.
        registeredAdListener().onAdClosed();
        assertFalse(NoneActivity.adShowing);
        assertEquals(4, v.getLevel());
        assertQuota(15);
        assertEquals(0, v.getTimeCurrent());
        assertEquals(1, v.touchState);
        assertFalse(v.loseMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
        assertTrue(v.timer instanceof GameAdRestartTimer);
        assertReloadAfter5s(v, "replayAdRetryArmed");

        clearBoard();
        // With the board emptied, two frames count the level as won.
        frames(2); // won
        tap(v, 417, 307); // Next, no ad to show
        // With no ad to show, Next advances to level 5 at once.
        assertEquals(5, v.getLevel());
        idle(0);
        assertTrue(v.timer instanceof HolderAdTimer);
        assertFalse(v.nextAdRetryArmed);
        idle(10000);
        clearBoard();
        frames(2);
        assertTrue(v.winMusic.isPlaying());
        NoneActivity.adShowing = true;
        // Closing the ad after the level 5 win moves to level 6, dealing 30 types with the banner
        // back at the top.
        registeredAdListener().onAdClosed();
        assertFalse(NoneActivity.adShowing);
        assertEquals(6, v.getLevel());
        assertEquals(30, v.getNumber());
        assertQuota(30);
        assertEquals(1, v.touchState);
        assertEquals(0, v.dialogY);
        assertFalse(v.winMusic.isPlaying());
        assertTrue(v.timer instanceof HolderAdRestartTimer);
        assertReloadAfter5s(v, "nextAdRetryArmed");
    }
}
