/*
 * Plays the character board under Robolectric. Each test seeds SharedPreferences, through
 * savedGame or direct keys, so the activity restores a known board. It then builds the activity
 * with start, takes its OnetBoardView with view, and advances the game only by drawing frames into
 * the shared 800 x 480 frame bitmap. Taps and flings go to fixed screen points through
 * GameTestSupport, while private fields are read and written by reflection with get and set.
 * Painted output is checked by comparing pixels of that frame against the link color and decoded
 * drawables. refuseExit and allowExit bracket the whole class, so an exit the activity requests
 * surfaces as an exception.
 */
package com.velviria.onetconnect.character;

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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.hsalf.smilerating.SmileRating;
import com.velviria.onetconnect.GameTestSupport;
import com.velviria.onetconnect.R;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The character mode (MatchChacracterActivity with OnetBoardView) driven as a player would: taps
 * and flings as MotionEvents at the 800 x 480 design hit boxes, keys through onKeyDown, and one
 * game-loop frame per view.draw(canvas).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterModeTest {
    /**
     * Time limit in frames. The clock gains one per drawn frame (5 draws read 5) and stops here;
     * reaching it brings up the lose screen.
     */
    private static final int LIMIT = 16000;
    /**
     * The color a link path is painted in. Probes compare raw pixels with it, so any change to
     * that paint breaks the route checks.
     */
    private static final int LINK = Color.parseColor("#E600E6");
    /**
     * A single bitmap reused by every draw; pixel checks read whatever the last draw left in it.
     */
    private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @BeforeClass
    public static void refuseExit() {
        GameTestSupport.refuseExit();
    }

    @AfterClass
    public static void allowExit() {
        GameTestSupport.allowExit();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // This flag is static, so it outlives the activity of an earlier test; clearing it starts
        // every test from the same state.
        MatchChacracterActivity.adInProgress = false;
    }

    // ---- 1 ----
    @Test
    public void newBoardHoldsEachKindAtItsQuota() {
        // Nothing stored gives 12 kinds; a stored NUMBER of 15 or 30 is the board's kind count.
        for (int kinds : new int[]{12, 15, 30}) {
            // 12 runs first with no NUMBER stored. The later rounds store one, and preferences
            // persist between the loop's activities.
            if (kinds != 12) {
                prefs().edit().putInt("NUMBER", kinds).commit();
            }
            OnetBoardView v = view(start().get());
            assertEquals(kinds, v.getNumber());
            // The 120 cells split evenly across kinds: 10 each of 12 kinds, 8 each of 15, or 4
            // each of 30.
            assertQuota(v, kinds);
        }
    }

    // ---- 2 ----
    @Test
    public void tappingMatchingPairsRemovesThemAlongEveryRouteKind() {
        // filled(30) puts 30 in every cell, so the pairs placed below stand out. Any two adjacent
        // 30s can also be matched.
        int[][] b = filled(30);
        put(b, 1, 1, 1, 4, 1);      // straight: row 1, columns 2 and 3 empty
        clear(b, 2, 1, 3, 1);
        put(b, 2, 7, 1, 9, 3);      // one bend through corner (7,3)
        clear(b, 7, 2, 7, 3, 8, 3);
        put(b, 3, 11, 3, 13, 5);    // two bends through column 12
        clear(b, 12, 3, 12, 4, 12, 5);
        // Column 0 has cells of 30 between the pair, so the only route leaves the board through
        // the left margin.
        put(b, 4, 0, 3, 0, 6);      // only the way round the left edge is open
        put(b, 5, 5, 0, 9, 0);      // only the way over the top edge is open
        b[5][5] = 6;                // next to a 7: a different pair
        put(b, 7, 6, 5, 9, 5);      // 7 at (9,5) is walled in
        // Score 0, level 0, clock 0 and 30 kinds, so each pair below adds 10 from a known start.
        savedGame(b, 0, 0, 0, 30);
        OnetBoardView v = view(start().get());
        // 16 frames cover the slide-in, so the probes and taps below meet the board at rest.
        draw(v, 16);   // slide-in
        // Points each link must cross: empty cells between the pairs, the left and top margins.
        int[][] probes = {{150, 145}, {200, 145}, {400, 195}, {450, 245}, {650, 295}, {19, 300}, {400, 63}};
        // Before any match no probe shows the link color, so a later hit proves the link was drawn
        // there.
        for (int[] p : probes) {
            assertNotEquals(LINK, frame.getPixel(p[0], p[1]));
        }

        // The score rises by 10 per pair: 10, 20, 30, 40, then 50. Probes at x 150 and 200 on y
        // 145 are the empty columns 2 and 3 of row 1 on the straight route.
        match(v, 1, 1, 4, 1, 10, probes[0], probes[1]);
        match(v, 7, 1, 9, 3, 20, probes[2], probes[3]);
        match(v, 11, 3, 13, 5, 30, probes[4]);
        match(v, 0, 3, 0, 6, 40, probes[5]);
        match(v, 5, 0, 9, 0, 50, probes[6]);

        // A different pair, then (chained from it) a matching but blocked pair: nothing goes.
        tapCell(v, 5, 5);
        // The kinds differ (6 against 7), so this tap takes over the pick. (9,5) then matches it
        // by kind, but walls block every route to it.
        tapCell(v, 6, 5);
        tapCell(v, 9, 5);
        draw(v, 12);
        // The score stays at 50 and all three tiles stay, so neither a mismatch nor a blocked
        // match removes anything.
        assertEquals(50, v.getScore());
        assertEquals(6, v.getTile(5, 5));
        assertEquals(7, v.getTile(6, 5));
        assertEquals(7, v.getTile(9, 5));

        tapCell(v, 14, 6);
        tapCell(v, 14, 7);
        // This tap comes while the link of the adjacent 30s is on screen. Twelve frames later
        // (5,5) is still 6, since it has no partner of its kind.
        tapCell(v, 5, 5);   // while the pair's link is shown
        draw(v, 12);
        // The adjacent pair at (14,6) and (14,7) adds the usual 10 and both cells end at 0.
        assertEquals(60, v.getScore());
        assertEquals(0, v.getTile(14, 6) + v.getTile(14, 7));
        assertEquals(6, v.getTile(5, 5));
    }

    /**
     * Taps a pair and checks the score right after the second tap. One frame must then paint the
     * link at every probe while the tiles remain; 12 more frames leave both cells at 0.
     */
    private void match(OnetBoardView v, int x1, int y1, int x2, int y2, int score, int[]... link) {
        int kind = v.getTile(x1, y1);
        tapCell(v, x1, y1);
        tapCell(v, x2, y2);
        assertEquals(score, v.getScore());
        draw(v, 1);
        for (int[] p : link) {
            assertEquals("link at " + p[0] + "," + p[1], LINK, frame.getPixel(p[0], p[1]));
        }
        assertEquals(kind, v.getTile(x1, y1));   // the pair stays under the link for a while
        draw(v, 12);
        // 13 frames after the match both cells read 0, which bounds how long the link stays up.
        assertEquals(0, v.getTile(x1, y1));
        assertEquals(0, v.getTile(x2, y2));
    }

    // ---- 3 ----
    @Test
    public void eachFlingSlidesTheBoard() {
        // The board is indexed [x][y], 15 columns by 8 rows. Empty except for two tiles, it makes
        // any shift visible.
        int[][] b = new int[15][8];
        b[5][3] = 1;
        b[6][3] = 2;
        savedGame(b, 0, 0, 0, 12);
        OnetBoardView v = view(start().get());
        draw(v, 16);
        // A horizontal fling along the bottom strip (y 475) from x 600 to 200 moves every tile one
        // column left: (5,3) and (6,3) become (4,3) and (5,3).
        fling(v, 600, 475, 200, 475);
        assertBoard(v, 4, 3, 5, 3);
        fling(v, 200, 475, 600, 475);
        assertBoard(v, 5, 3, 6, 3);
        // A vertical fling at x 785, from y 400 up to 150, moves every tile one row up.
        fling(v, 785, 400, 785, 150);
        assertBoard(v, 5, 2, 6, 2);
        fling(v, 785, 150, 785, 400);
        assertBoard(v, 5, 3, 6, 3);

        // get returns the view's private board array itself, so writes into it change the live
        // board.
        int[][] board = (int[][]) get(v, "board");
        board[0][6] = board[0][7] = 3;
        tapCell(v, 0, 6);
        tapCell(v, 0, 7);
        fling(v, 600, 475, 200, 475);   // while the pair's link is shown
        draw(v, 12);
        // The fling during the link had no effect: the tiles are still at (5,3) and (6,3), and the
        // linked pair in column 0 is gone.
        assertBoard(v, 5, 3, 6, 3);
    }

    /** Tile 1 at (x1,y1), tile 2 at (x2,y2), all else empty. */
    private static void assertBoard(OnetBoardView v, int x1, int y1, int x2, int y2) {
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 8; y++) {
                int want = x == x1 && y == y1 ? 1 : x == x2 && y == y2 ? 2 : 0;
                assertEquals("cell " + x + "," + y, want, v.getTile(x, y));
            }
        }
    }

    // ---- 4 ----
    @Test
    public void timeOutShowsTheLoseScreenAndReplayDealsTheSameLevel() {
        // The clock starts 2 frames short of LIMIT, at level 4 with score 30 and 15 kinds.
        savedGame(filled(15), 30, 4, LIMIT - 2, 15);
        OnetBoardView v = view(start().get());
        draw(v, 16);
        // After 16 frames it reads LIMIT, not LIMIT + 14, because the clock stops at the limit.
        assertEquals(LIMIT, v.getTimeCurrent());
        // 50 more frames bring the lose banner down to overlayY 100.
        draw(v, 50);
        assertEquals(0, v.touchState);
        assertEquals(100, v.overlayY);
        // The top 150 rows of the lose art are checked at (250, 100), and the top 50 rows of the
        // replay art at (350, 250).
        assertShows(R.drawable.lose, 250, 100, 150);
        assertShows(R.drawable.replay, 350, 250, 50);
        assertTrue(v.loseMusic.isPlaying());
        assertFalse(v.bgMusic.isPlaying());
        tapCell(v, 3, 3);
        // A getPX of -1 means no cell is picked: board taps don't register while the lose screen
        // is up.
        assertEquals(-1, v.getPX());

        // (414, 275) lies 64 right of and 25 below the replay art's corner at (350, 250), inside
        // the 50 rows checked above.
        tap(v, 414, 275);   // Replay
        // Replay keeps the level and the kind count, deals a full quota again, zeroes the clock,
        // and restores touch and music.
        assertEquals(4, v.getLevel());
        assertEquals(15, v.getNumber());
        assertQuota(v, 15);
        assertEquals(0, v.getTimeCurrent());
        assertEquals(1, v.touchState);
        assertEquals(0, v.overlayY);
        assertFalse(v.loseMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
        draw(v, 3);
        // The clock restarts from 0, so 3 frames read 3.
        assertEquals(3, v.getTimeCurrent());

        draw(v, 16);
        tapCell(v, 3, 3);   // a pick when time runs out is not carried to the new board
        set(v, "elapsedTime", LIMIT - 1);
        // From LIMIT - 1, two frames reach the limit and raise the lose screen over the pick made
        // just before.
        draw(v, 2);
        tap(v, 414, 275);
        // Replay dropped that pick, so getPX is -1 on the new board.
        assertEquals(-1, v.getPX());
    }

    // ---- 5 ----
    @Test
    public void clearedBoardShowsTheWinScreenAndNextDealsTheNextLevel() throws Exception {
        // With one pair on an otherwise empty board, matching it clears the board.
        int[][] b = new int[15][8];
        put(b, 5, 2, 2, 3, 2);
        savedGame(b, 0, 2, 0, 12);
        OnetBoardView v = view(start().get());
        draw(v, 16);
        tapCell(v, 2, 2);
        tapCell(v, 3, 2);
        // 60 frames cover the link and the drop of the win banner. levelOver is a private flag,
        // read by reflection.
        draw(v, 60);
        assertEquals(0, v.touchState);
        assertTrue((Boolean) get(v, "levelOver"));
        // The top 232 rows of the winner art are checked at (250, 100).
        assertShows(R.drawable.winner, 250, 100, 232);
        assertTrue(v.winMusic.isPlaying());
        assertFalse(v.bgMusic.isPlaying());

        // (417, 307) is 167 right of and 207 below the winner art's corner at (250, 100), inside
        // its 232 checked rows.
        tap(v, 417, 307);   // Next
        assertEquals(3, v.getLevel());
        // Level 3 is dealt with 15 kinds even though 12 were stored for level 2.
        assertEquals(15, v.getNumber());
        assertQuota(v, 15);
        assertEquals(1, v.touchState);
        assertEquals(0, v.overlayY);
        assertFalse((Boolean) get(v, "levelOver"));
        assertFalse(v.winMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
    }

    // ---- 6 ----
    @Test
    public void pauseStopsTheClockAndResumeRestartsIt() {
        OnetBoardView v = view(start().get());
        draw(v, 5);
        assertEquals(5, v.getTimeCurrent());
        // (775, 25) toggles pause. The first tap drops touch to 0 and stops the music.
        tap(v, 775, 25);
        assertEquals(0, v.touchState);
        assertFalse(v.bgMusic.isPlaying());
        // 20 paused frames leave the clock at 5.
        draw(v, 20);
        assertEquals(5, v.getTimeCurrent());
        tapCell(v, 3, 3);
        assertEquals(-1, v.getPX());

        tap(v, 775, 25);
        assertEquals(1, v.touchState);
        assertTrue(v.bgMusic.isPlaying());
        draw(v, 4);
        // After resuming, 4 frames give 5 + 4 = 9.
        assertEquals(9, v.getTimeCurrent());
        tapCell(v, 3, 3);
        // A getPX of 3 shows that the tap picked column 3 once play resumed.
        assertEquals(3, v.getPX());
    }

    // ---- 7 ----
    @Test
    public void menuOpensClosesTogglesSoundAndStartsANewGame() {
        // A full board of 120 tiles, with score 120, level 5 and clock 300.
        savedGame(filled(15), 120, 5, 300, 15);
        OnetBoardView v = view(start().get());
        // (25, 25) toggles the menu. While it is open, touch is 0 and the clock holds at 300
        // through 30 frames.
        tap(v, 25, 25);
        assertEquals(1, v.getMenuOpened());
        assertEquals(0, v.touchState);
        draw(v, 30);
        assertEquals(300, v.getTimeCurrent());
        // The sound art sits at (700, 100), and (732, 132) taps 32 pixels into it to toggle.
        assertShows(R.drawable.sound_on, 700, 100, 64);
        tap(v, 25, 25);
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);
        draw(v, 2);
        assertEquals(302, v.getTimeCurrent());

        tap(v, 25, 25);
        tap(v, 732, 132);   // sound off
        assertFalse(v.getAudio());
        // Turning sound off stops the background music at once; the icon changes on the next drawn
        // frame.
        assertFalse(v.bgMusic.isPlaying());
        draw(v, 1);
        assertShows(R.drawable.sound_off, 700, 100, 64);
        tap(v, 732, 132);   // sound on
        assertTrue(v.getAudio());
        assertTrue(v.bgMusic.isPlaying());
        draw(v, 1);
        assertShows(R.drawable.sound_on, 700, 100, 64);

        // New game at (420, 130) resets score, level and clock, closes the menu and deals a full
        // 120-tile board.
        tap(v, 420, 130);   // New game
        assertEquals(0, v.getScore());
        assertEquals(0, v.getLevel());
        assertEquals(0, v.getTimeCurrent());
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);
        assertEquals(120, v.countTilesOnBoard());

        // after a won level 6: level 0's kinds, the win music stops and the banner drops again
        int[][] b = new int[15][8];
        put(b, 5, 2, 2, 3, 2);
        // Level 6 with 30 kinds stored; winning leaves the win music playing.
        savedGame(b, 0, 6, 0, 30);
        v = view(start().get());
        draw(v, 16);
        tapCell(v, 2, 2);
        tapCell(v, 3, 2);
        draw(v, 60);
        assertTrue(v.winMusic.isPlaying());
        tap(v, 25, 25);
        tap(v, 420, 130);
        // New game returns to level 0, dealt with 12 kinds even though 30 were stored.
        assertQuota(v, 12);
        assertFalse(v.winMusic.isPlaying());
        assertTrue(v.bgMusic.isPlaying());
        assertEquals(0, v.overlayY);

        draw(v, 16);   // a pair still linked when New game is chosen stays off the new board
        int[][] board = (int[][]) get(v, "board");
        // Copying (0,0) into (0,1) makes an adjacent matching pair on the random deal.
        board[0][1] = board[0][0];
        tapCell(v, 0, 0);
        tapCell(v, 0, 1);
        tap(v, 25, 25);
        tap(v, 420, 130);
        draw(v, 12);
        // The old link expires within these 12 frames, yet the new board still holds 120 tiles, so
        // the pending removal never touches it.
        assertEquals(120, v.countTilesOnBoard());
    }

    // ---- 8 ----
    @Test
    public void saveScoreStoresTheLevelInTheSortedTop10() {
        // Level 6 with score 50. The top-10 list stores the level, which is why the entries below
        // hold 6.
        savedGame(filled(30), 50, 6, 0, 30);
        // Entries are numbered from 1 and sorted by level, highest first; number_has holds their
        // count.
        prefs().edit().putInt("number_has", 2).putString("data_name1", "Ann").putInt("data_score1", 9)
                .putString("data_name2", "Bob").putInt("data_score2", 3).commit();
        OnetBoardView v = view(start().get());

        saveAs(v, "Me");
        // Me (6) lands between Ann (9) and Bob (3), and the count becomes 3.
        assertTop(3, "Ann", 9, "Me", 6, "Bob", 3);

        // A full list whose lowest level (1) is below 6: the new entry goes in, the lowest drops.
        SharedPreferences.Editor e = prefs().edit().putInt("number_has", 10);
        for (int i = 1; i <= 10; i++) {
            // P1 to P10 get levels 21 - 2i, which is 19, 17, and so on down to 1.
            e.putString("data_name" + i, "P" + i).putInt("data_score" + i, 21 - 2 * i);
        }
        e.commit();
        saveAs(v, "Me");
        // Me (6) goes after P7 (7). P10 (1) falls off, and the count stays at 10.
        assertTop(10, "P1", 19, "P2", 17, "P3", 15, "P4", 13, "P5", 11, "P6", 9, "P7", 7,
                "Me", 6, "P8", 5, "P9", 3);

        saveAs(v, "");
        // An empty name saves nothing, so the list is exactly as before.
        assertTop(10, "P1", 19, "P2", 17, "P3", 15, "P4", 13, "P5", 11, "P6", 9, "P7", 7,
                "Me", 6, "P8", 5, "P9", 3);

        tap(v, 25, 25);
        tap(v, 420, 130);   // New game: score 0
        tap(v, 25, 25);
        // Save at (270, 230) after New game shows an info dialog with no name field; its OK closes
        // it and restores touch.
        tap(v, 270, 230);   // Save
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNull(info.findViewById(R.id.editText));
        info.findViewById(R.id.ok).performClick();
        assertFalse(info.isShowing());
        assertEquals(1, v.touchState);
    }

    private void saveAs(OnetBoardView v, String name) {
        tap(v, 25, 25);
        tap(v, 270, 230);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog holds touch at 0 until OK is pressed.
        assertEquals(0, v.touchState);
        ((EditText) d.findViewById(R.id.editText)).setText(name);
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, v.touchState);
    }

    private static void assertTop(int count, Object... entries) {
        assertEquals(count, prefs().getInt("number_has", 0));
        // Entries alternate name and level. Only as many slots as the pairs given are checked,
        // while the stored count is checked against count.
        for (int i = 0; i < entries.length / 2; i++) {
            assertEquals(entries[2 * i], prefs().getString("data_name" + (i + 1), null));
            assertEquals(entries[2 * i + 1], prefs().getInt("data_score" + (i + 1), 0));
        }
    }

    // ---- 9 ----
    @Test
    public void top10ListsTheStoredEntries() {
        prefs().edit().putInt("number_has", 3).putString("data_name1", "Ann").putInt("data_score1", 9)
                .putString("data_name2", "Bob").putInt("data_score2", 4)
                .putString("data_name3", "Cy").putInt("data_score3", 2).commit();
        OnetBoardView v = view(start().get());
        tap(v, 25, 25);
        // (560, 230) opens the top 10 and also closes the menu.
        tap(v, 560, 230);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(0, v.getMenuOpened());
        ListView list = d.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // Rows read as the rank, then the name, then "has N levels".
        assertEquals("1. Ann has 9 levels", list.getAdapter().getItem(0));
        assertEquals("2. Bob has 4 levels", list.getAdapter().getItem(1));
        assertEquals("3. Cy has 2 levels", list.getAdapter().getItem(2));
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // The row's text color, ARGB 0xFF1565C0, is read from a view the adapter builds with no
        // convert view.
        assertEquals(0xFF1565C0, row.getCurrentTextColor());
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();   // the dismiss listener runs from the looper
        assertEquals(1, v.touchState);
    }

    // ---- 10 ----
    @Test
    public void aboutRatingSetsIsRateAndOpensMailOrStore() {
        MatchChacracterActivity a = start().get();
        OnetBoardView v = view(a);
        // These preferences are separate from the start screen's RATE_US, and their IS_RATE
        // decides whether about shows the rating row.
        SharedPreferences rate = a.getSharedPreferences("RATE_APP_ENYOING", Context.MODE_PRIVATE);

        // With IS_RATE unset, the smiley row and its message are visible.
        Dialog d = openAbout(v, View.VISIBLE);
        rating(d).getChildAt(0).performClick();   // worst: feedback mail
        assertTrue(rate.getBoolean("IS_RATE", false));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertFalse(d.isShowing());
        // Rating closes the dialog and brings touch back to 1.
        assertEquals(1, v.touchState);
        // Once IS_RATE is set, about hides the rating row, and this dialog has to be dismissed by
        // hand.
        openAbout(v, View.GONE).dismiss();

        // Removing the key brings the rating row back for the store path.
        rate.edit().remove("IS_RATE").commit();
        d = openAbout(v, View.VISIBLE);
        rating(d).getChildAt(4).performClick();   // best: store page
        assertTrue(rate.getBoolean("IS_RATE", false));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velviria.onetconnect", store.getDataString());
        assertFalse(d.isShowing());
        openAbout(v, View.GONE);
    }

    private static Dialog openAbout(OnetBoardView v, int ratingVisibility) {
        tap(v, 25, 25);
        // (400, 330) opens about from the menu that the tap at (25, 25) opened.
        tap(v, 400, 330);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(ratingVisibility, rating(d).getVisibility());
        assertEquals(ratingVisibility, d.findViewById(R.id.tv_msg_rate).getVisibility());
        return d;
    }

    private static SmileRating rating(Dialog d) {
        return d.findViewById(R.id.smile_rating);
    }

    // ---- 11 ----
    @Test
    public void backClosesTheMenuThenFinishes() {
        MatchChacracterActivity a = start().get();
        OnetBoardView v = view(a);
        tap(v, 25, 25);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the menu is open, back only closes it: onKeyDown returns false and the activity
        // stays.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, v.getMenuOpened());
        assertEquals(1, v.touchState);
        assertFalse(a.isFinishing());
        // With the menu closed, back finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    // ---- 12 ----
    @Test
    public void leavingSavesTheGameAndANewActivityRestoresIt() {
        // Tiles are encoded as in savedGame, so 'a' to 'i' are 10 to 18 and 'k' onward 19 up; row1
        // gives 18 to 25. In row2 the pair '-1' reads as a single tile -1, so nine characters
        // still give eight tiles.
        SharedPreferences.Editor e = prefs().edit().putBoolean("SavedGame", true).putInt("NUMBER", 30)
                .putInt("SavedScore", 70).putInt("SavedLevel", 7).putInt("timeBefore", 1234)
                .putBoolean("Audio", false)
                .putString("row0", "abcdefgh").putString("row1", "iklmnopq").putString("row2", "rstuv-123");
        for (int x = 3; x < 15; x++) {
            // Columns 3 to 14 read 9 down to 2 from top to bottom.
            e.putString("row" + x, "98765432");
        }
        e.commit();
        ActivityController<MatchChacracterActivity> first = start();
        OnetBoardView v = view(first.get());
        for (int y = 0; y < 8; y++) {
            assertEquals(10 + y, v.getTile(0, y));
            assertEquals(18 + y, v.getTile(1, y));
            // Column 2: 'r' to 'v' are 26 to 30, then -1, 2 and 3.
            assertEquals(new int[]{26, 27, 28, 29, 30, -1, 2, 3}[y], v.getTile(2, y));
            assertEquals(9 - y, v.getTile(14, y));
        }
        assertEquals(70, v.getScore());
        assertEquals(7, v.getLevel());
        assertEquals(1234, v.getTimeCurrent());
        assertFalse(v.getAudio());
        assertFalse(v.bgMusic.isPlaying());

        draw(v, 16);
        // (3,0) and (4,0) are both 9 and adjacent. Matching them adds 10 (70 to 80), and both
        // cells are empty after 12 frames.
        tapCell(v, 3, 0);
        tapCell(v, 4, 0);
        draw(v, 12);
        tap(v, 25, 25);
        tap(v, 732, 132);   // sound on
        // Closes the menu again, so the pause below starts from normal play.
        tap(v, 25, 25);
        int time = v.getTimeCurrent();
        int[][] board = copy(v);
        try {
            // Pausing saves the game and then asks the process to exit. While refuseExit is in
            // effect that exit throws SecurityException with "exit 0", so the writes made before
            // it can be inspected.
            first.pause();
            fail("onPause should end the process");
        } catch (SecurityException refused) {
            assertEquals("exit 0", refused.getMessage());
        }
        assertEquals("abcdefgh", prefs().getString("row0", null));
        assertEquals("rstuv-123", prefs().getString("row2", null));
        // Row 0 and row 2 are written back character for character, '-1' included. Row 3 now
        // starts with 0 for the removed 9.
        assertEquals("08765432", prefs().getString("row3", null));
        assertEquals(80, prefs().getInt("SavedScore", 0));
        assertEquals(time, prefs().getInt("timeBefore", 0));
        assertTrue(prefs().getBoolean("Audio", false));

        // A second activity reads the same preferences and restores the board, score, level,
        // clock, kind count and sound setting.
        OnetBoardView again = view(start().get());
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 8; y++) {
                assertEquals(board[x][y], again.getTile(x, y));
            }
        }
        assertEquals(80, again.getScore());
        assertEquals(7, again.getLevel());
        assertEquals(time, again.getTimeCurrent());
        assertEquals(30, again.getNumber());
        assertTrue(again.getAudio());
        assertTrue(again.bgMusic.isPlaying());
    }

    // ---- 13 ----
    @Test
    public void adFailuresRetryOnceAndClosedAdsReplayOrAdvance() throws Exception {
        MatchChacracterActivity a = start().get();
        OnetBoardView v = view(a);
        // Once the main looper runs, adTimer holds an AdReloadTimer.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownTimer retry = a.adTimer;
        assertTrue(retry instanceof AdReloadTimer);
        listener().onAdFailedToLoad(3);   // a second failure starts no second timer
        assertSame(retry, a.adTimer);
        // Re-arm the one-shot so the reload's own failure report shows when the reload happens.
        a.adPending = true;
        // At 4.9 s the same timer is still there; by 5.1 s it has fired and been replaced, so the
        // reload waits about 5 s.
        idle(4900);
        assertSame(retry, a.adTimer);
        idle(200);
        assertNotSame(retry, a.adTimer);
        // 6 s more lets the new timer run out before the next step.
        idle(6000);

        // Lose, replay, then the ad that would show closes: the level is dealt again.
        v.level = 4;
        set(v, "elapsedTime", LIMIT);
        // Two frames at the limit end the game, and replay then sets up the ad for the next loss.
        draw(v, 2);
        tap(v, 414, 275);
        idle(6000);
        AdListener lose = listener();
        // After the replay, the interstitial's listener is a CharacterAdListener.
        assertTrue(lose instanceof CharacterAdListener);
        v.level = 7;   // lost again, at a level whose board has 30 kinds
        set(v, "elapsedTime", LIMIT);
        // 50 frames bring down the lose screen at level 7.
        draw(v, 50);
        MatchChacracterActivity.adInProgress = true;
        // Closing the ad clears adInProgress and replays level 7 on a fresh 30-kind board, with
        // clock 0 and touch and music restored.
        lose.onAdClosed();
        assertFalse(MatchChacracterActivity.adInProgress);
        assertEquals(7, v.getLevel());
        assertQuota(v, 30);
        assertEquals(0, v.getTimeCurrent());
        assertEquals(1, v.touchState);
        assertEquals(0, v.overlayY);
        assertTrue(v.bgMusic.isPlaying());
        assertFalse(v.loseMusic.isPlaying());
        v.replayAdRetryArmed = true;   // re-arm the one-shot failure guard
        assertReloadAfter5s(v, InterstitialRetryTimer.class, InterstitialReloadTimer.class);

        // Win, next, then the ad that would show closes: the next level is dealt.
        v.level = 2;
        set(v, "board", new int[15][8]);
        // An empty board counts as cleared: 60 frames raise the win screen, and Next moves level 2
        // to 3.
        draw(v, 60);
        tap(v, 417, 307);
        assertEquals(3, v.getLevel());
        idle(6000);
        AdListener win = listener();
        // After Next, the listener is a RoundAdListener.
        assertTrue(win instanceof RoundAdListener);
        v.level = 5;
        set(v, "board", new int[15][8]);
        draw(v, 60);
        MatchChacracterActivity.adInProgress = true;
        // Closing it advances level 5 to 6 and deals 30 kinds.
        win.onAdClosed();
        assertFalse(MatchChacracterActivity.adInProgress);
        assertEquals(6, v.getLevel());
        assertQuota(v, 30);
        assertEquals(1, v.touchState);
        assertEquals(0, v.overlayY);
        assertTrue(v.bgMusic.isPlaying());
        assertFalse(v.winMusic.isPlaying());
        v.nextAdRetryArmed = true;   // re-arm the one-shot failure guard
        // The same 5 s check as for the lose path, using the timer classes of the next-level path.
        assertReloadAfter5s(v, AdRetryTimer.class, AdShowTimer.class);
    }

    /**
     * onAdClosed left a reload timer in v.timer. Its load fails (no fill); the caller re-armed the
     * one-shot failure guard, so that failure starts a fresh timer, which shows when the load ran.
     */
    private static void assertReloadAfter5s(OnetBoardView v, Class<?> closeTimer, Class<?> failTimer) {
        // v.timer is read directly. It must hold the close timer up to 4.9 s and the fail timer
        // after 5.1 s.
        CountDownTimer t = v.timer;
        assertTrue(closeTimer.isInstance(t));
        idle(4900);
        assertSame(t, v.timer);
        idle(200);
        assertTrue(failTimer.isInstance(v.timer));
        idle(6000);
    }

    // ---- helpers ----

    private static ActivityController<MatchChacracterActivity> start() {
        // setup runs create, start, resume and the first layout, so the board view exists once
        // this returns.
        return Robolectric.buildActivity(MatchChacracterActivity.class).setup();
    }

    private static OnetBoardView view(MatchChacracterActivity a) {
        return (OnetBoardView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AdListener listener() throws Exception {
        // interstitialAd is a static field on the activity, and get reads its private adListener
        // by reflection.
        return (AdListener) get(MatchChacracterActivity.interstitialAd, "adListener");
    }

    private Bitmap draw(View v, int frames) {
        for (int i = 0; i < frames; i++) {
            v.draw(new Canvas(frame));
        }
        // Returns the shared frame, so callers see the last of the frames drawn.
        return frame;
    }

    /** Every kind 1..kinds appears 120 / kinds times and nothing else is on the board. */
    private static void assertQuota(OnetBoardView v, int kinds) {
        assertEquals(kinds, v.getNumber());
        // Index 0 is never counted: any tile outside 1 to kinds, an empty 0 included, fails the
        // range check first.
        int[] count = new int[kinds + 1];
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 8; y++) {
                int t = v.getTile(x, y);
                assertTrue("tile " + t, t >= 1 && t <= kinds);
                count[t]++;
            }
        }
        for (int k = 1; k <= kinds; k++) {
            // 120 / kinds assumes kinds divides 120, which holds for 12, 15 and 30.
            assertEquals("kind " + k, 120 / kinds, count[k]);
        }
    }

    /** The opaque pixels of a drawable (in its top rows) sit unchanged at (left, top) in the frame. */
    private void assertShows(int res, int left, int top, int rows) {
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res);
        int seen = 0;
        for (int x = 0; x < art.getWidth(); x += 3) {
            // Only the top rows are compared, so the part of the art that isn't drawn in full or
            // is covered stays out of the check. Every third pixel in each direction is sampled.
            for (int y = 0; y < Math.min(rows, art.getHeight()); y += 3) {
                int c = art.getPixel(x, y);
                // Only fully opaque pixels are compared; edges that blend with the board
                // underneath would not match the art.
                if (Color.alpha(c) == 255) {
                    assertEquals("pixel " + x + "," + y, c, frame.getPixel(left + x, top + y));
                    seen++;
                }
            }
        }
        // More than 100 matching samples are required, so art that barely overlaps the checked
        // rows can't pass.
        assertTrue(seen > 100);
    }

    /** A board of kinds 1..kinds in turn, with no empty cell. */
    private static int[][] filled(int kinds) {
        int[][] b = new int[15][8];
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 8; y++) {
                // With 30 kinds every cell is 30. Otherwise kinds cycle by x*8+y: with 15, column
                // 0 gets 1 to 8 and column 1 gets 9 to 15, then 1.
                b[x][y] = kinds == 30 ? 30 : (x * 8 + y) % kinds + 1;
            }
        }
        return b;
    }

    private static void put(int[][] b, int kind, int x1, int y1, int x2, int y2) {
        b[x1][y1] = kind;
        b[x2][y2] = kind;
    }

    private static void clear(int[][] b, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            b[xy[i]][xy[i + 1]] = 0;
        }
    }

    private static int[][] copy(OnetBoardView v) {
        int[][] b = new int[15][8];
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 8; y++) {
                b[x][y] = v.getTile(x, y);
            }
        }
        return b;
    }

    /** Stores a game the way the activity's restore path reads it (row x holds column x). */
    private static void savedGame(int[][] b, int score, int level, int time, int kinds) {
        // NUMBER sets the kind count used for later deals, and timeBefore is the clock in frames.
        SharedPreferences.Editor e = prefs().edit().putBoolean("SavedGame", true).putInt("SavedScore", score)
                .putInt("SavedLevel", level).putInt("timeBefore", time).putInt("NUMBER", kinds);
        for (int x = 0; x < 15; x++) {
            StringBuilder row = new StringBuilder();
            for (int y = 0; y < 8; y++) {
                int t = b[x][y];
                // 19 and up map to 'k' onward and 10 to 18 to 'a' to 'i', so 'j' is never written;
                // 26 gives 'r' and 12 gives 'c'. Below 10 the number itself is written, so -1
                // takes two characters.
                row.append(t >= 19 ? String.valueOf((char) ('k' + t - 19))
                        : t >= 10 ? String.valueOf((char) ('a' + t - 10)) : String.valueOf(t));
            }
            e.putString("row" + x, row.toString());
        }
        e.commit();
    }

}
