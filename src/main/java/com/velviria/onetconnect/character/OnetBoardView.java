/*
 * Runs a 15 by 8 tile-matching board as a custom Android View whose onDraw doubles as the game
 * loop: each pass draws the board and status bar, advances the frame-counted timer, finishes a
 * pending match and calls invalidate to schedule the next pass. onTouchEvent turns taps into picks
 * of two same-kind tiles. A pair is accepted when isPathClear, findOneTurnPath,
 * findThreeSegmentPath or classifyPath finds a connecting route, and pendingFrames then makes
 * onDraw show that route for a few frames before clearing both cells. Flings go through a
 * GestureDetector that shifts tiles toward one side. The shared integer touchState gates play: at
 * 1 the timer runs and taps land, at 0 both freeze, and menus, dialogs, end overlays and score
 * checkpoints switch it. High scores are kept in default SharedPreferences as numbered name and
 * level keys.
 */
package com.velviria.onetconnect.character;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.onetconnect.R;
import com.google.android.gms.ads.AdRequest;
import com.hsalf.smilerating.SmileRating;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Positions are laid out in an 800 by 480 reference space and multiplied by scaleX and scaleY, so
 * the hit boxes and drawing coordinates below are written in those reference units.
 */
public class OnetBoardView extends View {
    /**
     * Callback that onDraw fires with the current score when a board is cleared and at the timer
     * checkpoints, in each case only while online; it is installed through setOnScore.
     */
    interface ScoreListener {
        void reportScore(int score);
    }

    /**
     * Cancel button of the save-score dialog: closes it without writing anything and hands play
     * back by restoring touchState to 1.
     */
    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(View view) {
            OnetBoardView.this.saveScoreDialog.dismiss();
            OnetBoardView.this.touchState = 1;
        }
    }

    /**
     * OK button of the dialog shown when nothing can be saved; it only closes that dialog and
     * resumes input.
     */
    class CloseClickListener implements View.OnClickListener {
        CloseClickListener() {
        }

        @Override
        public void onClick(View view) {
            OnetBoardView.this.noSaveDialog.dismiss();
            OnetBoardView.this.touchState = 1;
        }
    }

    /**
     * Attached to the top-10 dialog, so dismissing it in any way, including the back key or a tap
     * outside, resumes input.
     */
    class DismissListener implements DialogInterface.OnDismissListener {
        DismissListener() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            OnetBoardView.this.touchState = 1;
        }
    }

    /**
     * Turns flings into board slides; onTouchEvent feeds it every event, so a fling ends with the
     * slide already applied to board and the picks cleared.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        FlingListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A matched pair still waiting for removal keeps the board still.
            if (OnetBoardView.this.pendingFrames >= 0) {
                return false;
            }
            float e1X = e1.getX();
            float e1Y = e1.getY();
            float e2X = e2.getX();
            float e2Y = e2.getY();
            // A fling counts only when it travels more than 100 reference pixels on its main axis
            // while staying under 100 on the other; at scaleX 2.0 a left fling must cover over 200
            // screen pixels horizontally.
            float xDif = Math.abs(e1X - e2X);
            float yDif = Math.abs(e1Y - e2Y);
            // Directions are tested in the order left, right, up, down, and each branch requires
            // touchState 1, so flings do nothing while the menu, a dialog or an end overlay holds
            // input at 0.
            if (OnetBoardView.this.touchState == 1 && e1X > e2X && xDif > OnetBoardView.this.scaleX * 100.0f && yDif < OnetBoardView.this.scaleY * 100.0f) {
                OnetBoardView.this.slideLeft();
            } else if (OnetBoardView.this.touchState == 1 && e1X < e2X && xDif > OnetBoardView.this.scaleX * 100.0f && yDif < OnetBoardView.this.scaleY * 100.0f) {
                OnetBoardView.this.slideRight();
            } else if (OnetBoardView.this.touchState == 1 && e1Y > e2Y && yDif > OnetBoardView.this.scaleY * 100.0f && xDif < OnetBoardView.this.scaleX * 100.0f) {
                OnetBoardView.this.slideUp();
            } else if (OnetBoardView.this.touchState != 1 || e1Y >= e2Y || yDif <= OnetBoardView.this.scaleY * 100.0f || xDif >= OnetBoardView.this.scaleX * 200.0f) {
                return false;
            } else {
                OnetBoardView.this.slideDown();
            }
            // Tiles have moved under the picks, so any half-made pair is dropped rather than left
            // pointing at cells that may now hold another kind or nothing.
            OnetBoardView.this.selectedX = -1;
            OnetBoardView.this.selectedY = -1;
            OnetBoardView.this.hoverX = -1;
            OnetBoardView.this.hoverY = -1;
            return true;
        }
    }

    /**
     * OK button of the save-score dialog: merges the typed name and the current level into the
     * stored table and keeps the table sorted from best to worst.
     */
    class SaveScoreClickListener implements View.OnClickListener {
        SaveScoreClickListener() {
        }

        @Override
        public void onClick(View v) {
            // An empty name writes nothing, but the dialog still closes and play resumes below.
            if (!OnetBoardView.this.nameInput.getText().toString().equals("")) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(OnetBoardView.this.getContext());
                // The table is stored as number_has plus keys data_name1..N and data_score1..N,
                // with slot 1 the best; the value stored as the score is the level reached, not
                // the score field.
                int storedCount = sharedPreferences.getInt("number_has", 0);
                int entryCount = storedCount + 1;
                String[] names = new String[entryCount];
                int[] scores = new int[entryCount];
                // Loads the existing entries into positions 0..storedCount-1, leaving the last
                // position for the new entry.
                for (int i = 1; i <= storedCount; i++) {
                    names[i - 1] = sharedPreferences.getString("data_name" + i, "No data");
                    scores[i - 1] = sharedPreferences.getInt("data_score" + i, 0);
                }
                names[storedCount] = OnetBoardView.this.nameInput.getText().toString();
                scores[storedCount] = OnetBoardView.this.getLevel();
                // sort entries by level, highest first
                for (int i = 0; i < storedCount; i++) {
                    // For each position but the last, any later entry with a higher value is
                    // swapped in, which leaves the highest remaining value there. Example: stored
                    // [5, 3] plus new 4 gives [5, 3, 4]; i = 0 keeps 5, then i = 1 swaps 3 and 4,
                    // giving [5, 4, 3].
                    for (int j = i + 1; j < entryCount; j++) {
                        if (scores[i] < scores[j]) {
                            int tempScore = scores[i];
                            String tempName = names[i];
                            scores[i] = scores[j];
                            names[i] = names[j];
                            scores[j] = tempScore;
                            names[j] = tempName;
                        }
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A full table of 10 writes back only the first 10 of the 11 sorted entries, so
                // the lowest one falls off and number_has stays at 10.
                if (storedCount == 10) {
                    for (int i = 1; i <= storedCount; i++) {
                        editor.putInt("data_score" + i, scores[i - 1]);
                        editor.putString("data_name" + i, names[i - 1]);
                    }
                } else if (storedCount < 10) {
                    // Below 10 entries every sorted entry is written and the stored count grows by
                    // one.
                    editor.putInt("number_has", entryCount);
                    for (int i = 1; i <= entryCount; i++) {
                        editor.putInt("data_score" + i, scores[i - 1]);
                        editor.putString("data_name" + i, names[i - 1]);
                    }
                }
                // commit writes synchronously on this thread, so the table is saved before the
                // dialog closes.
                editor.commit();
            }
            OnetBoardView.this.saveScoreDialog.dismiss();
            OnetBoardView.this.touchState = 1;
        }
    }

    /**
     * lastFromX/lastFromY and lastToX/lastToY hold the cells of the most recently removed pair,
     * copied when onDraw clears it; the rising score and sparkle effect is drawn there after the
     * picks are reset.
     */
    private int lastToX;

    private int lastToY;

    private int lastFromX;

    private int lastFromY;

    /**
     * Tile images at 48 by 48 reference pixels, indexed by board value: kind k lives at slot k and
     * slot 0 is never filled.
     */
    private Bitmap[] scaledTiles;

    /**
     * Unscaled tile images indexed from 0, one slot behind scaledTiles.
     */
    private Bitmap[] rawTiles;

    private ScoreListener scoreListener;

    /**
     * Number of distinct kinds on the board; the constructor argument replaces this 12, and level
     * changes switch it among 12, 15 and 30. It must not exceed the 30 image ids in tileResIds.
     */
    int tileKinds = 12;

    /**
     * Board width in cells; slideLeft, slideRight and the right-margin drawing use the literal 14,
     * so they assume this stays 15.
     */
    private final int boardCols = 15;

    /**
     * Board height in cells; slideUp, slideDown and the bottom-margin drawing use the literal 7,
     * which ties them to this 8.
     */
    private final int boardRows = 8;

    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Whether music and the match sound play; the menu sound toggle flips it and pauses or resumes
     * the tracks to match.
     */
    boolean audioOn;

    /**
     * When true, onDraw draws a pending pair with drawHintLinks instead of the route chosen by
     * pathType or hintCount; it is cleared when the pair is removed.
     */
    private boolean hintShowing;

    /**
     * Index into backgrounds, which holds a single image, so it is kept at 0.
     */
    private int bgIndex;

    /**
     * menuNewGameY, menuSaveX, topBestX and aboutY are the animated menu button positions in
     * reference units; opening the menu resets them and onDraw steps them toward their resting
     * spots.
     */
    private int menuNewGameY;

    private int menuSaveX;

    /**
     * Seven frames of the post-match sparkle, each 68 reference pixels square.
     */
    private Bitmap[] effectFrames;

    /**
     * Horizontal offset of the slide-in that starts each new board; onDraw shrinks it by 25 per
     * frame, and board taps wait until it is exactly 0.
     */
    private float slideOffset;

    private int topBestX;

    private int aboutY;

    private boolean resumeFlag;

    private int reserved;

    private int[][] scratchGrid;

    // -1: none, 0: above the board, 1: below, 2: left side, 3: right side
    private int pathType;

    /**
     * Zero-based level shown on screen and saved in the high-score table; replay keeps it and the
     * next-level button raises it by one.
     */
    int level;

    /**
     * 1 while the in-game menu is shown, which makes onDraw dim the screen and animate the menu
     * buttons.
     */
    private int menuOpened;

    /**
     * Screen x of the board's left edge, 25 reference pixels once scaled; boardTop is likewise 70
     * reference pixels.
     */
    private int boardLeft;

    /**
     * Second picked cell, or -1 when fewer than two tiles are picked; together with
     * selectedX/selectedY it forms the candidate pair.
     */
    private int hoverX;

    private int hoverY;

    /**
     * Shown when saving is refused, either because the score is 0 or because the full table's 10th
     * entry is not below the current level; its OK button only closes it.
     */
    private AlertDialog noSaveDialog;

    /**
     * Name-entry dialog; each of its buttons dismisses it and restores touchState to 1.
     */
    private AlertDialog saveScoreDialog;

    /**
     * Corner cells of the route found by findOneTurnPath (one corner) or findThreeSegmentPath (two
     * corners); hintCount says how many are valid.
     */
    private int[] hintXs;

    private int[] hintYs;

    /**
     * Points earned on the current board, 10 per pair; newBoard resets it.
     */
    private int score;

    /**
     * First picked cell as column and row, or -1 when nothing is picked.
     */
    private int selectedX;

    private int selectedY;

    /**
     * Number of corners stored in hintXs/hintYs: 0 means a straight link, and -1 is set after a
     * pair is removed.
     */
    private int hintCount;

    /**
     * Digit images 0 to 9 used for the level and score readouts.
     */
    private Bitmap[] digitBitmaps;

    /**
     * Cell grid indexed [column][row]; 0 is an empty cell and 1..tileKinds is a tile kind.
     */
    private int[][] board;

    /**
     * Cell pitch in reference pixels. A cell's screen x is boardLeft + x * tileScale * scaleX, so
     * column 3 at scaleX 1 starts at 25 + 150 = 175.
     */
    private float tileScale;

    /**
     * 1 while play is live: the timer advances, board taps and flings are accepted and the pause
     * button shows. 0 freezes those, shows the resume image and, outside the end states, dims the
     * screen.
     */
    int touchState;

    private Integer[] backgroundResIds;

    /**
     * Frame counter of the post-match effect: 0 is idle, a match sets 1, and onDraw advances it
     * through seven 5-frame stages before resetting it at 35.
     */
    private int effectTimer;

    private int boardTop;

    /**
     * Name field inside saveScoreDialog, read by SaveScoreClickListener.
     */
    EditText nameInput;

    /**
     * Thirty tile image ids; kind k uses entry k - 1.
     */
    private int[] tileResIds;

    private int[] effectResIds;

    /**
     * Holds the SoundPool id of the match sound, loaded at the end of the constructor.
     */
    private final int[] soundIds;

    private int[] digitResIds;

    private SoundPool soundPool;

    /**
     * Progress through the score callbacks at one third and two thirds of timeLimit: 0, then 1,
     * then 2, and back to 0 when time runs out.
     */
    int adStage;

    /**
     * Frames left to show the link of an accepted pair: -1 means no pair is pending, a match sets
     * 10, and onDraw removes the pair when the count reaches 0. Board taps and flings are refused
     * while it is 0 or more.
     */
    private int pendingFrames;

    /**
     * Frames of play so far. It grows by one per onDraw pass while touchState is 1, so timeLimit
     * is counted in frames, not milliseconds.
     */
    private int elapsedTime;

    /**
     * The board is lost when elapsedTime reaches this; with integer division the two score
     * checkpoints fall at frames 5333 and 10666.
     */
    private int timeLimit;

    /**
     * Set when onDraw sees an empty board before time ran out; it selects the win music and
     * enables the next-level hit box, and newBoard clears it.
     */
    private boolean levelOver;

    /**
     * Limits the win callback to one call per board; newBoard resets it.
     */
    private int winAdShown;

    /**
     * Vertical slide of the win or lose banner, grown by 2 per frame up to 100; replay, next level
     * and new game reset it to 0.
     */
    int overlayY;

    CountDownTimer timer;

    boolean replayAdRetryArmed;

    boolean nextAdRetryArmed;

    private ContextThemeWrapper dialogContext;

    /**
     * Receives every touch from onTouchEvent and reports flings to FlingListener.
     */
    private GestureDetector gestureDetector;

    /**
     * Network state sampled once in the constructor; when false, the win and checkpoint callbacks
     * are skipped and the checkpoints do not pause play.
     */
    private boolean online;

    private Random random;

    /**
     * Ratios of the display size to 800 by 480; a 1280 by 720 screen gives scaleX 1.6 and scaleY
     * 1.5.
     */
    private float scaleX;

    private float scaleY;

    /**
     * Raw display size in pixels, used for the banner sizes and for hit boxes written as fractions
     * of 800 by 480.
     */
    private int screenHeight;

    private int screenWidth;

    /**
     * Timer frame and fill images: the raw decodes are kept, and copies scaled to 300 by 60
     * reference pixels are the ones drawn.
     */
    private Bitmap timerBlackRaw;

    private Bitmap timerBlack;

    private Bitmap timerDuringRaw;

    private Bitmap timerDuring;

    /**
     * Source window into timerDuring, narrowed as time passes so the remaining part of the bar is
     * drawn into timerBarRect without stretching.
     */
    private Rect timerRect;

    /**
     * Destination of the remaining-time bar: it starts at reference x 240 and, when full, ends 300
     * reference pixels to the right.
     */
    private RectF timerBarRect;

    private Bitmap menuButton;

    private Bitmap pauseButton;

    private Bitmap nextButton;

    private Bitmap[] backgrounds;

    private Bitmap stageScoreBitmap;

    private Bitmap levelLabelBitmap;

    private Bitmap score5Bitmap;

    private Bitmap score10Bitmap;

    private Bitmap normalSqRaw;

    private Bitmap pressSqRaw;

    private Bitmap normalSq;

    private Bitmap pressSq;

    private Paint paint;

    private Bitmap winnerBitmap;

    private Bitmap replayRaw;

    private Bitmap replayButton;

    private Bitmap loseRaw;

    private Bitmap loseBitmap;

    private Bitmap newGameButton;

    private Bitmap saveButton;

    private Bitmap topBestButton;

    private Bitmap aboutButton;

    private Bitmap soundOffBitmap;

    private Bitmap soundOnBitmap;

    /**
     * Looping tracks for normal play, a cleared board and a timed-out board.
     */
    MediaPlayer bgMusic;

    MediaPlayer winMusic;

    MediaPlayer loseMusic;

    /**
     * Builds the view for a given number of tile kinds and an initial sound setting: sets
     * defaults, prepares the two save dialogs, scales the images to the display, deals the first
     * board and starts the background music when audio is on.
     */
    public OnetBoardView(Context context, int numberTile, Activity instance, boolean audio) {
        super(context);
        this.gestureListener = new FlingListener();
        this.audioOn = false;
        this.hintShowing = false;
        this.bgIndex = 0;
        this.menuNewGameY = 0;
        this.menuSaveX = 0;
        this.effectFrames = new Bitmap[7];
        this.slideOffset = 0.0f;
        this.topBestX = 0;
        this.aboutY = 0;
        this.resumeFlag = false;
        this.reserved = 0;
        this.scratchGrid = new int[this.boardCols][this.boardRows];
        this.pathType = -1;
        this.level = 0;
        this.menuOpened = 0;
        this.boardLeft = 20;
        this.hoverX = -1;
        this.hoverY = -1;
        this.noSaveDialog = null;
        this.saveScoreDialog = null;
        this.hintXs = new int[2];
        this.hintYs = new int[2];
        this.score = 0;
        this.selectedX = -1;
        this.selectedY = -1;
        this.hintCount = 0;
        this.digitBitmaps = new Bitmap[10];
        this.board = new int[this.boardCols][this.boardRows];
        this.tileScale = 50.0f;
        this.touchState = 1;
        this.backgroundResIds = new Integer[]{R.drawable.background};
        this.effectTimer = 0;
        this.boardTop = 0;
        this.nameInput = null;
        this.tileResIds = new int[]{R.drawable.h1, R.drawable.h2, R.drawable.h3, R.drawable.h4, R.drawable.h5, R.drawable.h6, R.drawable.h7, R.drawable.h8, R.drawable.h9, R.drawable.h10, R.drawable.h11, R.drawable.h12, R.drawable.h13, R.drawable.h14, R.drawable.h15, R.drawable.h16, R.drawable.h17, R.drawable.h18, R.drawable.h19, R.drawable.h20, R.drawable.h21, R.drawable.h22, R.drawable.h23, R.drawable.h24, R.drawable.h25, R.drawable.h26, R.drawable.h27, R.drawable.h28, R.drawable.h29, R.drawable.h30};
        this.effectResIds = new int[]{R.drawable.eff0, R.drawable.eff1, R.drawable.eff2, R.drawable.eff3, R.drawable.eff4, R.drawable.eff5, R.drawable.eff6};
        this.soundIds = new int[1];
        this.digitResIds = new int[]{R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9};
        // At most one match sound plays at a time.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.adStage = 0;
        this.pendingFrames = -1;
        this.elapsedTime = 0;
        this.timeLimit = 16000;
        this.levelOver = false;
        this.winAdShown = 0;
        this.overlayY = 0;
        this.timer = null;
        this.replayAdRetryArmed = true;
        this.nextAdRetryArmed = true;
        // Themed context used for the top-10 and about dialogs.
        this.dialogContext = new ContextThemeWrapper(context, R.style.AlertDialog);
        // The constructor arguments override the defaults assigned above.
        this.tileKinds = numberTile;
        this.audioOn = audio;
        // The detector's listener is the FlingListener created at the top of the constructor.
        this.gestureDetector = new GestureDetector(this.gestureListener);
        // Connectivity is checked only here; a network change during play does not change online.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        this.online = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // Both save dialogs are created once and reused; the save dialog's text field is kept in
        // nameInput so its click listener can read the typed name.
        this.noSaveDialog = new AlertDialog.Builder(getContext()).create();
        View popUpNoSave = LayoutInflater.from(context).inflate(R.layout.save_onet_connect1, null);
        this.noSaveDialog.setView(popUpNoSave, 0, 0, 0, 0);
        this.noSaveDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow1;
        ((Button) popUpNoSave.findViewById(R.id.ok)).setOnClickListener(new CloseClickListener());
        this.saveScoreDialog = new AlertDialog.Builder(getContext()).create();
        View popUpSave = LayoutInflater.from(context).inflate(R.layout.save_onet_connect, null);
        this.nameInput = (EditText) popUpSave.findViewById(R.id.editText);
        Button btnCancel = (Button) popUpSave.findViewById(R.id.cancel);
        Button btnOkSave = (Button) popUpSave.findViewById(R.id.ok);
        this.saveScoreDialog.setView(popUpSave, 0, 0, 0, 0);
        btnCancel.setOnClickListener(new CancelClickListener());
        btnOkSave.setOnClickListener(new SaveScoreClickListener());
        this.random = new Random();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Every later size and position multiplies a reference value by these factors.
        this.scaleX = display.getWidth() / 800.0f;
        this.scaleY = display.getHeight() / 480.0f;
        this.screenHeight = display.getHeight();
        this.screenWidth = display.getWidth();
        this.timerBlackRaw = BitmapFactory.decodeResource(getResources(), R.drawable.timer_black);
        this.timerBlack = Bitmap.createScaledBitmap(this.timerBlackRaw, (int) (300.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.timerDuringRaw = BitmapFactory.decodeResource(getResources(), R.drawable.timer_during);
        this.timerDuring = Bitmap.createScaledBitmap(this.timerDuringRaw, (int) (300.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.timerRect = new Rect(0, 0, (int) (300.0f * this.scaleX), (int) (60.0f * this.scaleY));
        // The full bar spans reference x 240 to 540 and y 2 to 62, matching the 300 by 60 timer
        // images drawn at (240, 2).
        this.timerBarRect = new RectF((int) (240.0f * this.scaleX), (int) (2.0f * this.scaleY), (int) (540.0f * this.scaleX), (int) (62.0f * this.scaleY));
        this.boardLeft = (int) (25.0f * this.scaleX);
        this.menuButton = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
        this.menuButton = Bitmap.createScaledBitmap(this.menuButton, (int) (50.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.pauseButton = BitmapFactory.decodeResource(getResources(), R.drawable.pause_game);
        this.pauseButton = Bitmap.createScaledBitmap(this.pauseButton, (int) (50.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.next_continue_game);
        this.nextButton = Bitmap.createScaledBitmap(this.nextButton, (int) (50.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.backgrounds = new Bitmap[1];
        this.backgrounds[0] = BitmapFactory.decodeResource(getResources(), this.backgroundResIds[0].intValue());
        // The single background is stretched over the whole 800 by 480 reference area, that is,
        // the whole display.
        this.backgrounds[0] = Bitmap.createScaledBitmap(this.backgrounds[0], (int) (800.0f * this.scaleX), (int) (480.0f * this.scaleY), false);
        this.stageScoreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage_score);
        this.stageScoreBitmap = Bitmap.createScaledBitmap(this.stageScoreBitmap, (int) (80.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.levelLabelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lever);
        this.levelLabelBitmap = Bitmap.createScaledBitmap(this.levelLabelBitmap, (int) (80.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.effectFrames = new Bitmap[7];
        for (int i = 0; i < 7; i++) {
            this.effectFrames[i] = BitmapFactory.decodeResource(getResources(), this.effectResIds[i]);
            this.effectFrames[i] = Bitmap.createScaledBitmap(this.effectFrames[i], (int) (68.0f * this.scaleX), (int) (68.0f * this.scaleY), false);
        }
        for (int i = 0; i < 10; i++) {
            this.digitBitmaps[i] = BitmapFactory.decodeResource(getResources(), this.digitResIds[i]);
            this.digitBitmaps[i] = Bitmap.createScaledBitmap(this.digitBitmaps[i], (int) (24.0f * this.scaleX), (int) (37.0f * this.scaleY), false);
        }
        this.score5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.score_5);
        this.score5Bitmap = Bitmap.createScaledBitmap(this.score5Bitmap, (int) (50.0f * this.scaleX), (int) (50.0f * this.scaleY), false);
        this.score10Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.score_10);
        this.score10Bitmap = Bitmap.createScaledBitmap(this.score10Bitmap, (int) (82.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.boardTop = (int) (70.0f * this.scaleY);
        this.normalSqRaw = BitmapFactory.decodeResource(getResources(), R.drawable.normal_sq);
        this.pressSqRaw = BitmapFactory.decodeResource(getResources(), R.drawable.press_sq);
        // Cell squares are tileScale (50) reference pixels on a side and the tile images are 48,
        // so each tile keeps a 1-pixel border inside its square.
        this.normalSq = Bitmap.createScaledBitmap(this.normalSqRaw, (int) (this.scaleX * this.tileScale), (int) (this.tileScale * this.scaleY), false);
        this.pressSq = Bitmap.createScaledBitmap(this.pressSqRaw, (int) (this.scaleX * this.tileScale), (int) (this.tileScale * this.scaleY), false);
        this.paint = new Paint();
        this.paint.setColor(Color.RED);
        this.paint.setTextSize((this.screenWidth * 26) / 800);
        // newBoard runs before the remaining images load; it needs only scaleX, scaleY, tileScale,
        // tileKinds, random and board, all set above.
        newBoard();
        this.winnerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.winner);
        // Banner sizes come from the raw screen size with integer arithmetic, for example a width
        // of 313/800 of the screen, which matches the scaleX form up to rounding.
        this.winnerBitmap = Bitmap.createScaledBitmap(this.winnerBitmap, (this.screenWidth * 313) / 800, (this.screenHeight * 232) / 480, false);
        this.replayRaw = BitmapFactory.decodeResource(getResources(), R.drawable.replay);
        this.replayButton = Bitmap.createScaledBitmap(this.replayRaw, (this.screenWidth * 129) / 800, (this.screenHeight * 50) / 480, false);
        this.loseRaw = BitmapFactory.decodeResource(getResources(), R.drawable.lose);
        this.loseBitmap = Bitmap.createScaledBitmap(this.loseRaw, (this.screenWidth * 353) / 800, (this.screenHeight * 197) / 480, false);
        this.newGameButton = BitmapFactory.decodeResource(getResources(), R.drawable.new_game);
        this.newGameButton = Bitmap.createScaledBitmap(this.newGameButton, (int) (160.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.saveButton = BitmapFactory.decodeResource(getResources(), R.drawable.save_point);
        this.saveButton = Bitmap.createScaledBitmap(this.saveButton, (int) (200.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.topBestButton = BitmapFactory.decodeResource(getResources(), R.drawable.top_best);
        this.topBestButton = Bitmap.createScaledBitmap(this.topBestButton, (int) (220.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.aboutButton = BitmapFactory.decodeResource(getResources(), R.drawable.about_us);
        this.aboutButton = Bitmap.createScaledBitmap(this.aboutButton, (int) (130.0f * this.scaleX), (int) (60.0f * this.scaleY), false);
        this.soundOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off);
        this.soundOffBitmap = Bitmap.createScaledBitmap(this.soundOffBitmap, (int) (65.0f * this.scaleX), (int) (64.0f * this.scaleY), false);
        this.soundOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on);
        this.soundOnBitmap = Bitmap.createScaledBitmap(this.soundOnBitmap, (int) (65.0f * this.scaleX), (int) (64.0f * this.scaleY), false);
        // Each track loops until paused; onDraw and onTouchEvent switch among them as play, a win
        // and a loss come and go.
        this.bgMusic = MediaPlayer.create(getContext(), R.raw.music_bg);
        this.bgMusic.setLooping(true);
        this.winMusic = MediaPlayer.create(getContext(), R.raw.level_winner);
        this.winMusic.setLooping(true);
        this.loseMusic = MediaPlayer.create(getContext(), R.raw.level_lose);
        this.loseMusic.setLooping(true);
        // onTouchEvent plays the id stored here on each accepted pair.
        this.soundIds[0] = this.soundPool.load(context, R.raw.match_oke, 1);
        // Only the background track starts here; the win and loss tracks are started from onDraw.
        if (audio) {
            this.bgMusic.start();
        }
    }

    /**
     * Returns the kind at column x, row y, or 0 for an empty cell; both indices must lie within
     * the 15 by 8 grid.
     */
    public int getTile(int x, int y) {
        return this.board[x][y];
    }

    /**
     * Moves tiles toward the bottom wherever the cell below is empty, in one bottom-up pass per
     * column. A column read top to bottom as [A, B, empty] becomes [empty, A, B], but [A, empty,
     * empty] becomes [empty, A, empty], so a tile moves at most one cell per call.
     */
    public void slideDown() {
        int x;
        int y;
        for (x = 0; x < this.boardCols; x++) {
            for (y = 7; y > 0; y--) {
                if (this.board[x][y] == 0) {
                    this.board[x][y] = this.board[x][y - 1];
                    this.board[x][y - 1] = 0;
                }
            }
        }
    }

    /**
     * Draws a route that leaves the grid through the border chosen by pathType: a stub from each
     * picked tile out to the margin and a bar along the margin joining them. Bars are 3 to 10
     * reference pixels thick and aligned to offset 22 inside each 50-pixel cell; pathType -1 draws
     * nothing.
     */
    public void drawHintPath(Canvas canvas) {
        if (this.pathType == 2) {
            // Left margin: each tile's row gets a bar from boardLeft - 8 to its own cell. At scale
            // 1 with boardTop 70, row 3 spans y 242 to 252.
            canvas.drawRect(this.boardLeft - this.scaleX * 8.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.scaleX * 22.0f + this.selectedX * this.tileScale * this.scaleX, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            canvas.drawRect(this.boardLeft - this.scaleX * 8.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.scaleX * 22.0f + this.hoverX * this.tileScale * this.scaleX, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            // The joining vertical bar runs from the upper of the two rows to the lower; the
            // comparison only orders the endpoints.
            if (this.selectedY > this.hoverY) {
                canvas.drawRect(this.boardLeft - 8.0f * this.scaleX, this.boardTop + (this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f), this.boardLeft - this.scaleX * 3.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft - 8.0f * this.scaleX, this.boardTop + (this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f), this.boardLeft - this.scaleX * 3.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.paint);
        } else if (this.pathType == 3) {
            // Right margin: the outer end sits at boardLeft + 14 * 50 + 55 reference pixels, just
            // past column 14, so this case depends on there being 15 columns.
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 55.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 55.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            if (this.selectedY > this.hoverY) {
                canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + 55.0f * this.scaleX, this.hoverY * this.tileScale * this.scaleY + 22.0f * this.scaleY + this.boardTop, this.boardLeft + 14.0f * this.tileScale * this.scaleX + this.scaleX * 60.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 32.0f + this.boardTop, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + 55.0f * this.scaleX, this.selectedY * this.tileScale * this.scaleY + 22.0f * this.scaleY + this.boardTop, this.boardLeft + 14.0f * this.tileScale * this.scaleX + this.scaleX * 60.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 32.0f + this.boardTop, this.paint);
        } else if (this.pathType == 0) {
            // Top margin: vertical bars run from each tile up to 11 reference pixels above
            // boardTop and are joined by a horizontal bar from boardTop - 11 to boardTop - 6.
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 11.0f, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f, this.paint);
            canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 11.0f, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f, this.paint);
            if (this.selectedX > this.hoverX) {
                canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - 11.0f * this.scaleY, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 6.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - 11.0f * this.scaleY, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 6.0f, this.paint);
        } else if (this.pathType == 1) {
            // Bottom margin: bars run down to boardTop + 7 * 50 + 53, below row 7, and are joined
            // there by a 3-pixel bar.
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop + this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 53.0f, this.paint);
            canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop + this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 53.0f, this.paint);
            if (this.selectedX > this.hoverX) {
                canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + 22.0f * this.scaleX, this.boardTop + this.tileScale * 7.0f * this.scaleY + 53.0f * this.scaleY, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 56.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + 22.0f * this.scaleX, this.boardTop + this.tileScale * 7.0f * this.scaleY + 53.0f * this.scaleY, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 56.0f, this.paint);
        }
    }

    /**
     * Draws one straight leg between two cells as a bar 6 reference pixels wide, running from
     * offset 22 to 28 within each cell; endpoints that share neither a column nor a row draw
     * nothing. Example at scale 1 with boardLeft 25 and boardTop 70: (2, 1) to (2, 4) fills x 147
     * to 153 and y 142 to 298.
     */
    public void drawLink(Canvas canvas, int x1, int y1, int x2, int y2) {
        if (x1 == x2) {
            // Either order of endpoints gives the same rectangle; the branch only keeps the top
            // coordinate smaller than the bottom.
            if (y1 > y2) {
                canvas.drawRect(this.boardLeft + this.tileScale * x1 * this.scaleX + 22.0f * this.scaleX, this.boardTop + y2 * this.tileScale * this.scaleY + 22.0f * this.scaleY, this.boardLeft + x1 * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + y1 * this.tileScale * this.scaleY + this.scaleY * 28.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.tileScale * x1 * this.scaleX + 22.0f * this.scaleX, this.boardTop + y1 * this.tileScale * this.scaleY + 22.0f * this.scaleY, this.boardLeft + x1 * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + y2 * this.tileScale * this.scaleY + this.scaleY * 28.0f, this.paint);
        } else if (y1 == y2) {
            if (x1 > x2) {
                canvas.drawRect(this.boardLeft + x2 * this.tileScale * this.scaleX + this.scaleX * 22.0f, 22.0f * this.scaleY + (this.boardTop + this.tileScale * y1 * this.scaleY), this.boardLeft + x1 * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + y1 * this.tileScale * this.scaleY + this.scaleY * 28.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + x1 * this.tileScale * this.scaleX + this.scaleX * 22.0f, 22.0f * this.scaleY + (this.boardTop + this.tileScale * y1 * this.scaleY), this.boardLeft + x2 * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + y1 * this.tileScale * this.scaleY + this.scaleY * 28.0f, this.paint);
        }
    }

    /**
     * Restores a saved state: score, level, elapsed frames, kind count, both picks and a full 15
     * by 8 copy of gridData. The timer bar rectangles are zeroed here, and onDraw rebuilds them
     * from elapsedTime on its next pass while time remains. pendingFrames, slideOffset and
     * levelOver are left untouched.
     */
    public void startLevel(int[][] gridData, int score, int level, int timeElapsed, int tileKinds, int playerX, int playerY, int hoverX, int hoverY, int ignored) {
        this.score = score;
        this.bgIndex = 0;
        this.level = level;
        this.elapsedTime = timeElapsed;
        this.tileKinds = tileKinds;
        this.selectedX = playerX;
        this.selectedY = playerY;
        this.hoverX = hoverX;
        this.hoverY = hoverY;
        this.resumeFlag = false;
        // gridData must be at least 15 by 8; its values are copied cell by cell, so later changes
        // to gridData do not reach board.
        for (int x = 0; x < this.boardCols; x++) {
            for (int y = 0; y < this.boardRows; y++) {
                this.board[x][y] = gridData[x][y];
            }
        }
        this.timerRect.right = (int) ((0.0d - ((double) this.elapsedTime) * 0.0d / ((double) this.timeLimit)) * ((double) this.scaleX));
        this.timerBarRect.right = (float) (((double) this.scaleX) * 0.0d + (0.0d - ((double) this.elapsedTime) * 0.0d / ((double) this.timeLimit)) * ((double) this.scaleX));
        invalidate();
    }

    /**
     * True when the two cells share a column or a row and every cell strictly between them is
     * empty; the end cells are not checked, so neighbours on a line always pass. Cells sharing
     * neither a row nor a column give false. A true result also sets hintCount to 0, so callers
     * write corners only after their checks pass.
     */
    public boolean isPathClear(int[][] grid, int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            int y;
            int x;
            if (x1 == x2) {
                if (y1 < y2) {
                    for (y = y1 + 1; y < y2; y++) {
                        if (grid[x1][y] != 0) {
                            return false;
                        }
                    }
                } else {
                    for (y = y2 + 1; y < y1; y++) {
                        if (grid[x1][y] != 0) {
                            return false;
                        }
                    }
                }
            }
            if (y1 == y2) {
                if (x1 < x2) {
                    for (x = x1 + 1; x < x2; x++) {
                        if (grid[x][y1] != 0) {
                            return false;
                        }
                    }
                } else {
                    for (x = x2 + 1; x < x1; x++) {
                        if (grid[x][y1] != 0) {
                            return false;
                        }
                    }
                }
            }
            this.hintCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Counts non-empty cells; onDraw treats a count of 0 before the time limit as a cleared board.
     */
    public int countTilesOnBoard() {
        int count = 0;
        for (int x = 0; x < this.boardCols; x++) {
            for (int y = 0; y < this.boardRows; y++) {
                if (this.board[x][y] != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Draws an edge route for a pending pair when both picks lie on the same border line, tested
     * in the order column 0, column 14, row 0, row 7. Stubs run only from the border cell to the
     * margin, with a margin bar joining them; picks sharing no border line draw nothing.
     */
    public void drawHintLinks(Canvas canvas) {
        if (this.selectedX == 0 && this.hoverX == 0) {
            canvas.drawRect(this.boardLeft - this.scaleX * 8.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.scaleX * 25.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            canvas.drawRect(this.boardLeft - this.scaleX * 8.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.scaleX * 25.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            if (this.selectedY > this.hoverY) {
                canvas.drawRect(this.boardLeft - 8.0f * this.scaleX, this.boardTop + (this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f), this.boardLeft - this.scaleX * 3.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft - 8.0f * this.scaleX, this.boardTop + (this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f), this.boardLeft - this.scaleX * 3.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.paint);
        } else if (this.selectedX == 14 && this.hoverX == 14) {
            canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 22.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 55.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 22.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.boardTop, this.boardLeft + this.tileScale * 14.0f * this.scaleX + this.scaleX * 55.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 22.0f + this.scaleY * 10.0f + this.boardTop, this.paint);
            if (this.selectedY > this.hoverY) {
                canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + 55.0f * this.scaleX, this.hoverY * this.tileScale * this.scaleY + 22.0f * this.scaleY + this.boardTop, this.boardLeft + 14.0f * this.tileScale * this.scaleX + this.scaleX * 60.0f, this.selectedY * this.tileScale * this.scaleY + this.scaleY * 32.0f + this.boardTop, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.tileScale * 14.0f * this.scaleX + 55.0f * this.scaleX, this.selectedY * this.tileScale * this.scaleY + 22.0f * this.scaleY + this.boardTop, this.boardLeft + 14.0f * this.tileScale * this.scaleX + this.scaleX * 60.0f, this.hoverY * this.tileScale * this.scaleY + this.scaleY * 32.0f + this.boardTop, this.paint);
        } else if (this.selectedY == 0 && this.hoverY == 0) {
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 11.0f, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.scaleY * 22.0f, this.paint);
            canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 11.0f, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.scaleY * 22.0f, this.paint);
            if (this.selectedX > this.hoverX) {
                canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - 11.0f * this.scaleY, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 6.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - 11.0f * this.scaleY, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop - this.scaleY * 6.0f, this.paint);
        } else if (this.selectedY == 7 && this.hoverY == 7) {
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 22.0f, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 53.0f, this.paint);
            canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 22.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 22.0f, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 53.0f, this.paint);
            if (this.selectedX > this.hoverX) {
                canvas.drawRect(this.boardLeft + this.hoverX * this.tileScale * this.scaleX + 22.0f * this.scaleX, this.boardTop + this.tileScale * 7.0f * this.scaleY + 53.0f * this.scaleY, this.boardLeft + this.selectedX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 56.0f, this.paint);
                return;
            }
            canvas.drawRect(this.boardLeft + this.selectedX * this.tileScale * this.scaleX + 22.0f * this.scaleX, this.boardTop + this.tileScale * 7.0f * this.scaleY + 53.0f * this.scaleY, this.boardLeft + this.hoverX * this.tileScale * this.scaleX + this.scaleX * 28.0f, this.boardTop + this.tileScale * 7.0f * this.scaleY + this.scaleY * 56.0f, this.paint);
        }
    }

    /**
     * Accepts a pair whose route can leave the grid. For each side in the order top, bottom, left,
     * right it counts tiles between each pick and that edge along its column or row, and the first
     * side with none sets pathType. The run along the margin needs no check because it lies
     * outside the grid. Returns false with pathType unchanged when every side is blocked.
     */
    public boolean classifyPath(int[][] grid, int x1, int y1, int x2, int y2) {
        int i;
        int count1 = 0;
        // Example: picks at (3, 2) and (7, 0) pass the top side when cells (3, 0) and (3, 1) are
        // empty, since (7, 0) has nothing above it.
        for (i = y2 - 1; i >= 0; i--) {
            if (grid[x2][i] != 0) {
                count1++;
            }
        }
        for (i = y1 - 1; i >= 0; i--) {
            if (grid[x1][i] != 0) {
                count1++;
            }
        }
        if (count1 == 0) {
            this.pathType = 0;
            return true;
        }
        count1 = 0;
        for (i = y2 + 1; i < this.boardRows; i++) {
            if (grid[x2][i] != 0) {
                count1++;
            }
        }
        for (i = y1 + 1; i < this.boardRows; i++) {
            if (grid[x1][i] != 0) {
                count1++;
            }
        }
        if (count1 == 0) {
            this.pathType = 1;
            return true;
        }
        count1 = 0;
        for (i = x1 - 1; i >= 0; i--) {
            if (grid[i][y1] != 0) {
                count1++;
            }
        }
        for (i = x2 - 1; i >= 0; i--) {
            if (grid[i][y2] != 0) {
                count1++;
            }
        }
        if (count1 == 0) {
            this.pathType = 2;
            return true;
        }
        count1 = 0;
        for (i = x1 + 1; i < this.boardCols; i++) {
            if (grid[i][y1] != 0) {
                count1++;
            }
        }
        for (i = x2 + 1; i < this.boardCols; i++) {
            if (grid[i][y2] != 0) {
                count1++;
            }
        }
        // Reaching this test means the top, bottom and left sides were all blocked, so the right
        // side is the last chance.
        if (count1 != 0) {
            return false;
        }
        this.pathType = 3;
        return true;
    }

    /**
     * Mirror of slideLeft: one right-to-left pass per row pulls each empty cell's left neighbour
     * into it, so a tile moves at most one column per call.
     */
    public void slideRight() {
        int x;
        int y;
        for (y = 0; y < this.boardRows; y++) {
            for (x = 14; x > 0; x--) {
                if (this.board[x][y] == 0) {
                    this.board[x][y] = this.board[x - 1][y];
                    this.board[x - 1][y] = 0;
                }
            }
        }
    }

    /**
     * Searches for a route with two corners, both on empty cells, whose three straight legs are
     * clear. It tries, in order: a vertical connector in a column between the picks, a horizontal
     * connector in a row between them, columns outside the span, then rows outside it. The first
     * hit stores both corners in hintXs/hintYs with hintCount 2.
     */
    public boolean findThreeSegmentPath(int[][] grid, int x1, int y1, int x2, int y2) {
        int nx;
        int ny;
        // Cleared first because isPathClear also resets it whenever a leg passes; corners are
        // written only after all three legs pass.
        this.hintCount = 0;
        if (x1 < x2) {
            for (nx = x1 + 1; nx <= x2; nx++) {
                // Corner cells (nx, y1) and (nx, y2) must be empty, and the three isPathClear
                // calls check pick to corner, corner to corner and corner to pick. Example: picks
                // (1, 2) and (5, 6) with nx = 3 route through (3, 2) and (3, 6).
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x1, y1, nx, y1) && isPathClear(grid, nx, y1, nx, y2) && isPathClear(grid, nx, y2, x2, y2)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
        } else if (x1 > x2) {
            for (nx = x2 + 1; nx <= x1; nx++) {
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x2, y2, nx, y2) && isPathClear(grid, nx, y2, nx, y1) && isPathClear(grid, nx, y1, x1, y1)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
        }
        if (y1 < y2) {
            for (ny = y1 + 1; ny <= y2; ny++) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x1, y1, x1, ny) && isPathClear(grid, x1, ny, x2, ny) && isPathClear(grid, x2, ny, x2, y2)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
        } else if (y2 < y1) {
            for (ny = y2 + 1; ny <= y1; ny++) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x2, y2, x2, ny) && isPathClear(grid, x2, ny, x1, ny) && isPathClear(grid, x1, ny, x1, y1)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
        }
        // Outside the span: with x1 <= x2, scanning from x1 - 1 down to 0 covers columns left of
        // both picks, then from x2 + 1 upward covers columns right of both.
        if (x1 <= x2) {
            for (nx = x1 - 1; nx >= 0; nx--) {
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x1, y1, nx, y1) && isPathClear(grid, nx, y1, nx, y2) && isPathClear(grid, nx, y2, x2, y2)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
            for (nx = x2 + 1; nx < this.boardCols; nx++) {
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x1, y1, nx, y1) && isPathClear(grid, nx, y1, nx, y2) && isPathClear(grid, nx, y2, x2, y2)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
        } else {
            for (nx = x2 - 1; nx >= 0; nx--) {
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x1, y1, nx, y1) && isPathClear(grid, nx, y1, nx, y2) && isPathClear(grid, nx, y2, x2, y2)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
            for (nx = x1 + 1; nx < this.boardCols; nx++) {
                if (grid[nx][y1] == 0 && grid[nx][y2] == 0 && isPathClear(grid, x1, y1, nx, y1) && isPathClear(grid, nx, y1, nx, y2) && isPathClear(grid, nx, y2, x2, y2)) {
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y1;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = nx;
                    this.hintYs[this.hintCount] = y2;
                    this.hintCount++;
                    return true;
                }
            }
        }
        // The same outward search for rows: rows above both picks first, then rows below both.
        if (y1 <= y2) {
            for (ny = y1 - 1; ny >= 0; ny--) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x1, y1, x1, ny) && isPathClear(grid, x1, ny, x2, ny) && isPathClear(grid, x2, ny, x2, y2)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
            for (ny = y2 + 1; ny < this.boardRows; ny++) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x1, y1, x1, ny) && isPathClear(grid, x1, ny, x2, ny) && isPathClear(grid, x2, ny, x2, y2)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
        } else {
            for (ny = y2 - 1; ny >= 0; ny--) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x1, y1, x1, ny) && isPathClear(grid, x1, ny, x2, ny) && isPathClear(grid, x2, ny, x2, y2)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
            for (ny = y1 + 1; ny < this.boardRows; ny++) {
                if (grid[x1][ny] == 0 && grid[x2][ny] == 0 && isPathClear(grid, x1, y1, x1, ny) && isPathClear(grid, x1, ny, x2, ny) && isPathClear(grid, x2, ny, x2, y2)) {
                    this.hintXs[this.hintCount] = x1;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    this.hintXs[this.hintCount] = x2;
                    this.hintYs[this.hintCount] = ny;
                    this.hintCount++;
                    return true;
                }
            }
        }
        // No two-corner route exists inside the grid; the caller then tries routes through the
        // border with classifyPath.
        return false;
    }

    /**
     * Builds a freshly shuffled board for the current tileKinds and resets the per-level counters.
     * Score restarts at zero on every call, including a move to the next level, and the old
     * board's picks and any pair still waiting for removal are dropped. level and overlayY are
     * left as they are.
     */
    public void newBoard() {
        int x;
        int y;
        // Arrays are sized tileKinds + 1 so scaledTiles can be indexed directly by board value;
        // images are reloaded on every call, so a change in kind count between levels takes effect
        // here.
        this.rawTiles = new Bitmap[(this.tileKinds + 1)];
        this.scaledTiles = new Bitmap[(this.tileKinds + 1)];
        int i = 0;
        while (i < this.tileKinds) {
            this.rawTiles[i] = BitmapFactory.decodeResource(getResources(), this.tileResIds[i]);
            this.scaledTiles[i + 1] = Bitmap.createScaledBitmap(this.rawTiles[i], (int) (48.0f * this.scaleX), (int) (48.0f * this.scaleY), false);
            i++;
        }
        this.bgIndex = 0;
        int[] tileCounts = new int[this.tileKinds];
        for (i = 0; i < this.tileKinds; i++) {
            tileCounts[i] = 0;
        }
        // every kind appears equally often on the 15 x 8 board
        for (x = 0; x < this.boardCols; x++) {
            for (y = 0; y < this.boardRows; y++) {
                int tileType;
                do {
                    tileType = this.random.nextInt(this.tileKinds);
                } while (tileCounts[tileType] == ((this.boardCols * this.boardRows) / this.tileKinds));
                this.board[x][y] = tileType + 1;
                tileCounts[tileType] = tileCounts[tileType] + 1;
            }
        }
        // Clears both picks and any pending link; pathType -1 means no border route will be drawn.
        this.selectedX = this.selectedY = this.hoverX = this.hoverY = -1;
        this.pendingFrames = this.pathType = -1;
        this.elapsedTime = 0;
        this.score = 0;
        this.adStage = 0;
        this.levelOver = false;
        this.winAdShown = 0;
        // The slide-in starts at half the board width, 50 * 15 * scaleX / 2, which is 375 at
        // scaleX 1 and takes onDraw 15 frames at 25 per frame to close.
        this.slideOffset = this.tileScale * this.boardCols * this.scaleX / 2.0f;
    }

    /**
     * Tries an L-shaped route with one corner, first at (x1, y2) and then at (x2, y1). The corner
     * must be empty and both legs clear; on success the corner goes into hintXs[0]/hintYs[0] with
     * hintCount 1. Example: picks (2, 1) and (5, 4) try corner (2, 4), then (5, 1).
     */
    public boolean findOneTurnPath(int[][] grid, int x1, int y1, int x2, int y2) {
        this.hintCount = 0;
        if (grid[x1][y2] == 0 && isPathClear(grid, x1, y1, x1, y2) && isPathClear(grid, x1, y2, x2, y2)) {
            this.hintXs[this.hintCount] = x1;
            this.hintYs[this.hintCount] = y2;
            this.hintCount++;
            return true;
        } else if (grid[x2][y1] == 0 && isPathClear(grid, x1, y1, x2, y1) && isPathClear(grid, x2, y1, x2, y2)) {
            this.hintXs[this.hintCount] = x2;
            this.hintYs[this.hintCount] = y1;
            this.hintCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pulls each empty cell's right neighbour into it in one left-to-right pass per row. A row
     * [empty, A, B] becomes [A, B, empty], but [empty, empty, A] becomes [empty, A, empty], so a
     * tile moves at most one column per call.
     */
    public void slideLeft() {
        int x;
        int y;
        for (y = 0; y < this.boardRows; y++) {
            for (x = 0; x < 14; x++) {
                if (this.board[x][y] == 0) {
                    this.board[x][y] = this.board[x + 1][y];
                    this.board[x + 1][y] = 0;
                }
            }
        }
    }

    /**
     * The same single pass toward row 0, pulling each empty cell's lower neighbour up, so a tile
     * moves at most one row per call.
     */
    public void slideUp() {
        int x;
        int y;
        for (x = 0; x < this.boardCols; x++) {
            for (y = 0; y < 7; y++) {
                if (this.board[x][y] == 0) {
                    this.board[x][y] = this.board[x][y + 1];
                    this.board[x][y + 1] = 0;
                }
            }
        }
    }

    public boolean getAudio() {
        return this.audioOn;
    }

    public int getIndexBG() {
        return this.bgIndex;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * getNX/getNY and getPX/getPY return the second and first picks, -1 when unset; with getScore,
     * getLevel, getTimeCurrent and getNumber they supply the values that startLevel takes back.
     */
    public int getNX() {
        return this.hoverX;
    }

    public int getNY() {
        return this.hoverY;
    }

    public int getNumber() {
        return this.tileKinds;
    }

    public int getPX() {
        return this.selectedX;
    }

    public int getPY() {
        return this.selectedY;
    }

    public int getScore() {
        return this.score;
    }

    /**
     * Returns elapsed frames, not milliseconds.
     */
    public int getTimeCurrent() {
        return this.elapsedTime;
    }

    public int getMenuOpened() {
        return this.menuOpened;
    }

    /**
     * Serves as the game tick: each pass draws the frame, advances animations and the timer,
     * removes a matched pair once its link has shown, detects a win or a loss, and ends with
     * invalidate so another pass follows. Timer and animation speeds therefore follow the
     * display's frame rate.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The slide-in moves 25 screen pixels per frame and is clamped so the offset lands on
        // exactly 0, the value board taps wait for.
        if (this.slideOffset >= 25.0f) {
            this.slideOffset -= 25.0f;
        } else {
            this.slideOffset = 0.0f;
        }
        this.paint.setColor(Color.parseColor("#FFFF99"));
        canvas.drawBitmap(this.backgrounds[this.bgIndex], 0.0f, 0.0f, this.paint);
        // The link bars drawn later in this pass use the colour set here.
        this.paint.setColor(Color.parseColor("#E600E6"));
        // Columns 0 to 8 are drawn shifted right by slideOffset and columns 9 to 14 shifted left,
        // so during the slide-in the two halves start crossed and move into place.
        for (int x = 0; x < this.boardCols; x++) {
            int y = 0;
            while (true) {
                Bitmap tileBitmap;
                if (y >= this.boardRows) {
                    break;
                } else if (this.board[x][y] > 0) {
                    // The two picked cells get the pressed square and all others the normal one;
                    // the column split only decides the slide-in direction.
                    if ((this.selectedX == x && this.selectedY == y) || (this.hoverX == x && this.hoverY == y)) {
                        if (x > 8) {
                            tileBitmap = this.pressSq;
                        } else {
                            tileBitmap = this.pressSq;
                        }
                    } else if (x > 8) {
                        tileBitmap = this.normalSq;
                    } else {
                        tileBitmap = this.normalSq;
                    }
                    if (x > 8) {
                        canvas.drawBitmap(tileBitmap, ((((float) x) * this.tileScale) * this.scaleX) + ((float) this.boardLeft) - this.slideOffset, (((float) y) * this.tileScale * this.scaleY) + ((float) this.boardTop), this.paint);
                    } else {
                        canvas.drawBitmap(tileBitmap, ((((float) x) * this.tileScale) * this.scaleX) + ((float) this.boardLeft) + this.slideOffset, (((float) y) * this.tileScale * this.scaleY) + ((float) this.boardTop), this.paint);
                    }
                    // The tile image is drawn one reference pixel inside its square, with the
                    // board value indexing scaledTiles directly.
                    if (this.board[x][y] > 0) {
                        if (x > 8) {
                            canvas.drawBitmap(this.scaledTiles[this.board[x][y]], (((float) x) * this.tileScale * this.scaleX) + ((float) this.boardLeft) + (this.scaleX * 1.0f) - this.slideOffset, (((float) y) * this.tileScale * this.scaleY) + ((float) this.boardTop) + (this.scaleY * 1.0f), this.paint);
                        } else {
                            canvas.drawBitmap(this.scaledTiles[this.board[x][y]], (((float) x) * this.tileScale * this.scaleX) + ((float) this.boardLeft) + (this.scaleX * 1.0f) + this.slideOffset, (((float) y) * this.tileScale * this.scaleY) + ((float) this.boardTop) + (this.scaleY * 1.0f), this.paint);
                        }
                    }
                    y++;
                } else {
                    y++;
                }
            }
        }
        canvas.drawBitmap(this.levelLabelBitmap, 52.0f * this.scaleX, 0.0f * this.scaleY, this.paint);
        // Draws up to three digits: for level 47 the tens digit is (47 - 7) / 10 % 10 = 4 and the
        // ones digit is 7. Values of 1000 or more draw no digits.
        if (this.level < 10) {
            canvas.drawBitmap(this.digitBitmaps[this.level % 10], 145.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        } else if (this.level >= 10 && this.level < 100) {
            canvas.drawBitmap(this.digitBitmaps[((this.level - (this.level % 10)) / 10) % 10], 145.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[this.level % 10], 171.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        } else if (this.level >= 100 && this.level < 1000) {
            canvas.drawBitmap(this.digitBitmaps[((this.level - (this.level % 100)) / 100) % 10], 145.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[((this.level - (this.level % 10)) / 10) % 10], 171.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[this.level % 10], 196.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        }
        canvas.drawBitmap(this.stageScoreBitmap, 570.0f * this.scaleX, 0.0f * this.scaleY, this.paint);
        // Same digit layout for the score at reference x 660, 685 and 711, so 250 draws 2, 5, 0. A
        // board of 60 pairs at 10 points each tops out at 600.
        if (this.score < 10) {
            canvas.drawBitmap(this.digitBitmaps[this.score % 10], 660.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        } else if (this.score >= 10 && this.score < 100) {
            canvas.drawBitmap(this.digitBitmaps[((this.score - (this.score % 10)) / 10) % 10], 660.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[this.score % 10], 685.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        } else if (this.score >= 100 && this.score < 1000) {
            canvas.drawBitmap(this.digitBitmaps[((this.score - (this.score % 100)) / 100) % 10], 660.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[((this.score - (this.score % 10)) / 10) % 10], 685.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.digitBitmaps[this.score % 10], 711.0f * this.scaleX, 9.0f * this.scaleY, this.paint);
        }
        // Pending link: border routes and hint links decrement pendingFrames once per frame and
        // show for 10 frames, while in-grid routes decrement twice and show for 5. The start value
        // 10 is even, so the double step still lands exactly on 0.
        if (this.pendingFrames > 0) {
            if (this.hintShowing) {
                drawHintLinks(canvas);
            } else if (this.pathType != -1) {
                drawHintPath(canvas);
            } else {
                // hintCount picks the in-grid shape: 0 is a straight link, 1 is two legs through
                // the single corner, and 2 is three legs through both corners.
                if (this.hintCount == 0) {
                    drawLink(canvas, this.selectedX, this.selectedY, this.hoverX, this.hoverY);
                } else if (this.hintCount == 1) {
                    drawLink(canvas, this.selectedX, this.selectedY, this.hintXs[0], this.hintYs[0]);
                    drawLink(canvas, this.hoverX, this.hoverY, this.hintXs[0], this.hintYs[0]);
                } else if (this.hintCount == 2) {
                    drawLink(canvas, this.selectedX, this.selectedY, this.hintXs[0], this.hintYs[0]);
                    drawLink(canvas, this.hintXs[0], this.hintYs[0], this.hintXs[1], this.hintYs[1]);
                    drawLink(canvas, this.hintXs[1], this.hintYs[1], this.hoverX, this.hoverY);
                }
                this.pendingFrames--;
            }
            this.pendingFrames--;
        } else if (this.pendingFrames == 0) {
            // the link animation is over: remove the matched pair
            this.lastFromX = this.selectedX;
            this.lastFromY = this.selectedY;
            this.lastToX = this.hoverX;
            this.lastToY = this.hoverY;
            // Empties both cells; the copies taken just above keep their positions for the effect.
            this.board[this.lastFromX][this.lastFromY] = 0;
            this.board[this.lastToX][this.lastToY] = 0;
            this.selectedX = -1;
            this.selectedY = -1;
            this.hoverX = -1;
            this.hoverY = -1;
            // Back to -1, so taps and flings are accepted again and the effect below can start in
            // this same frame.
            this.pendingFrames = -1;
            this.hintShowing = false;
            this.hintCount = -1;
            this.pathType = -1;
        }
        // The effect runs only once no pair is pending. A match sets effectTimer to 1, so the
        // effect starts in the frame the pair is removed and then counts up each frame.
        if (this.pendingFrames == -1 && this.effectTimer != 0) {
            this.effectTimer++;
            // Seven stages of five frames each show effectFrames 0 to 6 over the removed cells and
            // over the score, all raised by effectTimer screen pixels; at effectTimer 12, frame 2
            // is drawn 12 pixels up.
            if (this.effectTimer < 5) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[0], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[0], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[0], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 5 && this.effectTimer < 10) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[1], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[1], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[1], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 10 && this.effectTimer < 15) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[2], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[2], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[2], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 15 && this.effectTimer < 20) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[3], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[3], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[3], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 20 && this.effectTimer < 25) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[4], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[4], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[4], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 25 && this.effectTimer < 30) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[5], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[5], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[5], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 30 && this.effectTimer < 35) {
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score5Bitmap, ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[6], ((((float) this.lastFromX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastFromY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.effectFrames[6], ((((float) this.lastToX) * this.tileScale) * this.scaleX) + ((float) this.boardLeft), (((float) this.lastToY) * this.tileScale * this.scaleY) + ((float) this.boardTop) - ((float) this.effectTimer), this.paint);
                canvas.drawBitmap(this.score10Bitmap, 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
                canvas.drawBitmap(this.effectFrames[6], 660.0f * this.scaleX, 9.0f * this.scaleY - this.effectTimer, this.paint);
            } else if (this.effectTimer >= 35) {
                this.effectTimer = 0;
            }
        }
        canvas.drawBitmap(this.timerBlack, (int) (240.0f * this.scaleX), (int) (2.0f * this.scaleY), this.paint);
        // Only the source window of the full bar is drawn, so the remaining time shrinks from the
        // right without stretching.
        canvas.drawBitmap(this.timerDuring, this.timerRect, this.timerBarRect, this.paint);
        // Win: an empty board before the limit. This block runs every frame while the board stays
        // empty, so touchState is forced back to 0 each time and the banner keeps sliding until
        // overlayY reaches 100.
        if (this.elapsedTime != this.timeLimit && countTilesOnBoard() == 0) {
            canvas.drawColor(Color.parseColor("#A6000000"));
            if (this.overlayY < 100) {
                this.overlayY += 2;
            }
            // The banner sits at reference x 250; overlayY goes 0, 2, ... 100, so it takes 50
            // frames to settle.
            canvas.drawBitmap(this.winnerBitmap, (this.screenWidth * 250) / 800, this.overlayY * this.screenHeight / 480, this.paint);
            this.touchState = 0;
            this.levelOver = true;
            if (this.audioOn && this.bgMusic.isPlaying()) {
                this.bgMusic.pause();
            }
            if (this.audioOn && !this.winMusic.isPlaying()) {
                this.winMusic.start();
            }
            // winAdShown limits the win callback to one call per board even though this block
            // repeats every frame.
            if (this.online && this.winAdShown == 0) {
                this.scoreListener.reportScore(this.score);
                this.winAdShown = 1;
            }
        }
        // Checkpoint at one third of the limit (frame 5333): pauses play and reports the score,
        // moving adStage to 1. Because elapsedTime stops while paused, the equality still holds on
        // later frames, and adStage is what prevents a second call.
        if (this.online && this.elapsedTime == this.timeLimit / 3 && this.adStage == 0) {
            this.touchState = 0;
            this.scoreListener.reportScore(this.score);
            this.adStage = 1;
        }
        // Second checkpoint at two thirds of the limit (frame 10666), reachable only after the
        // first has moved adStage to 1.
        if (this.online && this.elapsedTime == (this.timeLimit * 2) / 3 && this.adStage == 1) {
            this.touchState = 0;
            this.scoreListener.reportScore(this.score);
            this.adStage = 2;
        }
        // The top-right button shows pause during play and the resume image while input is held;
        // the dim layer is skipped once the board is won or lost, since those states draw their
        // own.
        if (this.touchState == 1) {
            canvas.drawBitmap(this.pauseButton, 750.0f * this.scaleX, 0.0f, this.paint);
        } else {
            if (this.elapsedTime != this.timeLimit && !this.levelOver) {
                canvas.drawColor(Color.parseColor("#A6000000"));
            }
            canvas.drawBitmap(this.nextButton, this.scaleX * 750.0f, 0.0f, this.paint);
        }
        if (this.elapsedTime < this.timeLimit) {
            // Bar width in reference pixels is 300 - elapsed * 300 / limit; at 8000 of 16000
            // frames it is 150, so the destination spans reference x 240 to 390.
            this.timerRect.right = (int) ((300.0d - ((double) this.elapsedTime) * 300.0d / ((double) this.timeLimit)) * ((double) this.scaleX));
            this.timerBarRect.right = (float) (((double) this.scaleX) * 240.0d + (300.0d - ((double) this.elapsedTime) * 300.0d / ((double) this.timeLimit)) * ((double) this.scaleX));
            // Time advances only while touchState is 1, so pauses, the menu, dialogs and
            // checkpoints stop the clock.
            if (this.touchState == 1) {
                this.elapsedTime++;
            }
        } else {
            // Loss. If both checkpoints fired, a third callback reports the score and resets
            // adStage. This whole branch repeats each frame, forcing touchState to 0 and sliding
            // the lose banner and replay button down.
            if (this.adStage == 2) {
                this.touchState = 0;
                this.scoreListener.reportScore(this.score);
                this.adStage = 0;
            }
            if (this.audioOn && this.bgMusic.isPlaying()) {
                this.bgMusic.pause();
            }
            if (this.audioOn && !this.loseMusic.isPlaying()) {
                this.loseMusic.start();
            }
            if (this.overlayY < 100) {
                this.overlayY += 2;
            }
            canvas.drawColor(Color.parseColor("#A6000000"));
            canvas.drawBitmap(this.loseBitmap, 250.0f * this.scaleX, this.overlayY * this.scaleY, this.paint);
            // The replay image sits 150 reference pixels below the banner; at overlayY 100 it
            // covers x 350 to 479 and y 250 to 300, the box onTouchEvent tests.
            canvas.drawBitmap(this.replayButton, this.scaleX * 350.0f, (this.overlayY + 150) * this.scaleY, this.paint);
            this.touchState = 0;
        }
        // Menu buttons slide from their opening spots: new game down from y 0 to 100, save right
        // from x 0 to 170, top-best left from x 800 to 450, and about up from y 480 to 300.
        if (this.menuOpened == 1) {
            canvas.drawColor(Color.parseColor("#A6000000"));
            if (this.menuNewGameY < 100) {
                this.menuNewGameY += 5;
            }
            if (this.menuSaveX < 170) {
                this.menuSaveX += 10;
            }
            if (this.topBestX > 450) {
                this.topBestX -= 10;
            }
            if (this.aboutY > 300) {
                this.aboutY -= 5;
            }
            canvas.drawBitmap(this.newGameButton, 340.0f * this.scaleX, this.menuNewGameY * this.scaleY, this.paint);
            canvas.drawBitmap(this.saveButton, this.menuSaveX * this.scaleX, 200.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.topBestButton, this.topBestX * this.scaleX, 200.0f * this.scaleY, this.paint);
            canvas.drawBitmap(this.aboutButton, this.scaleX * 340.0f, this.aboutY * this.scaleY, this.paint);
            // The sound toggle at reference (700, 100) shows the current audioOn state.
            canvas.drawBitmap(this.audioOn ? this.soundOnBitmap : this.soundOffBitmap, this.scaleX * 700.0f, this.scaleY * 100.0f, this.paint);
        }
        // The menu button is drawn last, so it stays above every overlay and the menu can always
        // be closed.
        canvas.drawBitmap(this.menuButton, 0.0f, 0.0f, this.paint);
        // Requests the next pass; without it the timer and animations would stall until something
        // else invalidated the view.
        invalidate();
        super.onDraw(canvas);
    }

    /**
     * Passes every event to the gesture detector for flings, then handles taps on ACTION_DOWN
     * only: the replay and next-level buttons, menu entries, the menu and pause buttons, and
     * finally board cells. Several of these checks can fire on one tap, so their order decides the
     * outcome. It always returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Replay box, live only after time has run out; it is tested in screen pixels as
            // fractions of 800 by 480.
            if (this.elapsedTime == this.timeLimit && event.getX() >= ((float) ((this.screenWidth * 350) / 800)) && event.getX() <= ((float) ((this.screenWidth * 479) / 800)) && event.getY() >= ((float) ((this.screenHeight * 250) / 480)) && event.getY() <= ((float) ((this.screenHeight * 300) / 480))) {
                // The listener is attached before the loaded check, so an ad shown below already
                // has it.
                if (MatchChacracterActivity.interstitialAd != null) {
                    MatchChacracterActivity.interstitialAd.setAdListener(new CharacterAdListener(this));
                }
                // Without a loaded ad the replay happens at once: an ad load is requested, music
                // goes back to the background track, and a new board is dealt for the same level.
                if (MatchChacracterActivity.interstitialAd == null || !MatchChacracterActivity.interstitialAd.isLoaded()) {
                    if (MatchChacracterActivity.interstitialAd != null) {
                        MatchChacracterActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    if (this.loseMusic.isPlaying()) {
                        this.loseMusic.pause();
                    }
                    if (this.audioOn && !this.bgMusic.isPlaying()) {
                        this.bgMusic.start();
                    }
                    // Kind count by level: below 3 uses 12, 3 to 5 uses 15 and 6 to 9 uses 30;
                    // from level 10 on the previous count is kept.
                    if (this.level < 3) {
                        this.tileKinds = 12;
                    } else if (this.level >= 3 && this.level < 6) {
                        this.tileKinds = 15;
                    } else if (this.level >= 6 && this.level < 10) {
                        this.tileKinds = 30;
                    }
                    newBoard();
                    this.touchState = 1;
                    this.overlayY = 0;
                } else {
                    if (this.loseMusic.isPlaying()) {
                        this.loseMusic.pause();
                    }
                    // With a loaded ad this branch only pauses the lose music and shows the ad; it
                    // resets nothing.
                    MatchChacracterActivity.adInProgress = true;
                    MatchChacracterActivity.interstitialAd.show();
                }
            }
            // Next-level box, live once the board is won; it lies inside the winner banner once
            // that has settled at overlayY 100.
            if (this.levelOver && event.getX() >= ((float) ((this.screenWidth * 365) / 800)) && event.getX() <= ((float) ((this.screenWidth * 470) / 800)) && event.getY() >= ((float) ((this.screenHeight * 290) / 480)) && event.getY() <= ((float) ((this.screenHeight * 325) / 480))) {
                if (MatchChacracterActivity.interstitialAd != null) {
                    MatchChacracterActivity.interstitialAd.setAdListener(new RoundAdListener(this));
                }
                if (MatchChacracterActivity.interstitialAd == null || !MatchChacracterActivity.interstitialAd.isLoaded()) {
                    if (MatchChacracterActivity.interstitialAd != null) {
                        MatchChacracterActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    if (this.winMusic.isPlaying()) {
                        this.winMusic.pause();
                    }
                    if (this.audioOn && !this.bgMusic.isPlaying()) {
                        this.bgMusic.start();
                    }
                    // The level is raised before the kind count is chosen, so finishing level 2
                    // deals level 3 with 15 kinds.
                    this.level++;
                    if (this.level < 3) {
                        this.tileKinds = 12;
                    } else if (this.level >= 3 && this.level < 6) {
                        this.tileKinds = 15;
                    } else if (this.level >= 6 && this.level < 10) {
                        this.tileKinds = 30;
                    }
                    newBoard();
                    this.touchState = 1;
                    this.overlayY = 0;
                } else {
                    MatchChacracterActivity.adInProgress = true;
                    if (this.winMusic.isPlaying()) {
                        this.winMusic.pause();
                    }
                    MatchChacracterActivity.interstitialAd.show();
                }
            }
            if (this.menuOpened == 1) {
                // Sound toggle. Turning sound off pauses all three tracks; turning it on resumes
                // only the track that fits the state: win music after a win, lose music after time
                // ran out, otherwise the background track.
                if (event.getX() >= ((float) ((this.screenWidth * 700) / 800)) && event.getX() <= ((float) ((this.screenWidth * 765) / 800)) && event.getY() >= ((float) ((this.screenHeight * 100) / 480)) && event.getY() < ((float) ((this.screenHeight * 164) / 480))) {
                    if (this.audioOn) {
                        this.bgMusic.pause();
                        this.winMusic.pause();
                        this.loseMusic.pause();
                        this.audioOn = false;
                    } else {
                        if (!(this.levelOver || this.elapsedTime == this.timeLimit || this.bgMusic.isPlaying())) {
                            this.bgMusic.start();
                        }
                        if (this.levelOver && !this.winMusic.isPlaying()) {
                            this.winMusic.start();
                        }
                        if (this.elapsedTime == this.timeLimit && !this.loseMusic.isPlaying()) {
                            this.loseMusic.start();
                        }
                        this.audioOn = true;
                    }
                }
                // New game: a full reset to level 0 with its 12 kinds and the clock at 0, play
                // resumed, the menu closed, and the music and the end banner as after replay.
                if (event.getX() >= ((float) ((this.screenWidth * 340) / 800)) && event.getX() <= ((float) ((this.screenWidth * 500) / 800)) && event.getY() >= ((float) ((this.screenHeight * 100) / 480)) && event.getY() < ((float) ((this.screenHeight * 160) / 480))) {
                    this.tileKinds = 12;
                    newBoard();
                    this.score = 0;
                    this.level = 0;
                    this.selectedX = -1;
                    this.selectedY = -1;
                    this.hoverX = -1;
                    this.hoverY = -1;
                    this.touchState = 1;
                    this.elapsedTime = 0;
                    this.menuOpened = 0;
                    this.overlayY = 0;
                    if (this.winMusic.isPlaying()) {
                        this.winMusic.pause();
                    }
                    if (this.loseMusic.isPlaying()) {
                        this.loseMusic.pause();
                    }
                    if (this.audioOn && !this.bgMusic.isPlaying()) {
                        this.bgMusic.start();
                    }
                }
                // Save entry. A score of 0 shows the nothing-to-save dialog; otherwise the save
                // dialog opens if the table has fewer than 10 entries or its 10th stored level is
                // below the current level.
                if (event.getX() >= ((float) ((this.screenWidth * 170) / 800)) && event.getX() <= ((float) ((this.screenWidth * 370) / 800)) && event.getY() >= ((float) ((this.screenHeight * 200) / 480)) && event.getY() < ((float) ((this.screenHeight * 260) / 480))) {
                    this.menuOpened = 0;
                    // The gate uses this board's score, which newBoard resets, while the value
                    // saved is the level.
                    if (getScore() == 0) {
                        this.noSaveDialog.show();
                        // The window size, 400 by 300 reference pixels, is set after show.
                        this.noSaveDialog.getWindow().setLayout((int) (400.0f * this.scaleX), (int) (300.0f * this.scaleY));
                    } else {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // number_has defaults to 1 here, so an empty table counts as having room.
                        if (sharedPreferences.getInt("number_has", 1) < 10 || sharedPreferences.getInt("data_score10", 0) < getLevel()) {
                            this.saveScoreDialog.show();
                            this.saveScoreDialog.getWindow().setLayout((int) (400.0f * this.scaleX), (int) (300.0f * this.scaleY));
                        } else {
                            this.noSaveDialog.show();
                            this.noSaveDialog.getWindow().setLayout((int) (400.0f * this.scaleX), (int) (300.0f * this.scaleY));
                        }
                    }
                }
                // Top-10 entry: lists stored slots 1 to 10 as "n. name has N levels", skipping any
                // slot that still reads the default name; closing the dialog resumes input through
                // DismissListener.
                if (event.getX() >= ((float) ((this.screenWidth * 450) / 800)) && event.getX() <= ((float) ((this.screenWidth * 670) / 800)) && event.getY() >= ((float) ((this.screenHeight * 200) / 480)) && event.getY() < ((float) ((this.screenHeight * 260) / 480))) {
                    List<String> listData = new ArrayList<>();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    for (int i = 1; i <= 10; i++) {
                        String name = sharedPreferences.getString("data_name" + i, "No data");
                        int levelReached = sharedPreferences.getInt("data_score" + i, 0);
                        if (!name.equals("No data")) {
                            listData.add(i + ". " + name + " has " + levelReached + " levels");
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogContext);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customview, null);
                    builder.setIcon(R.drawable.score_high);
                    builder.setView(view);
                    builder.setTitle("Top 10");
                    ListView listView = (ListView) view.findViewById(R.id.listView1);
                    ColoredArrayAdapter adapter = new ColoredArrayAdapter(this, getContext(), android.R.layout.simple_list_item_1, listData);
                    listView.setDivider(null);
                    listView.setAdapter(adapter);
                    builder.setOnDismissListener(new DismissListener());
                    builder.show();
                    this.menuOpened = 0;
                }
                // About entry: the rating widget and its message appear only when
                // MatchChacracterActivity.prefs exists and IS_RATE is not yet true.
                if (event.getX() >= ((float) ((this.screenWidth * 340) / 800)) && event.getX() <= ((float) ((this.screenWidth * 470) / 800)) && event.getY() >= ((float) ((this.screenHeight * 300) / 480)) && event.getY() < ((float) ((this.screenHeight * 360) / 480))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogContext);
                    View customView = LayoutInflater.from(this.dialogContext).inflate(R.layout.dialog_about_us, null);
                    builder.setView(customView);
                    ((TextView) customView.findViewById(R.id.tv_version)).setText("Version: 1.0.8");
                    SmileRating smileRating = (SmileRating) customView.findViewById(R.id.smile_rating);
                    TextView tvMsgRate = (TextView) customView.findViewById(R.id.tv_msg_rate);
                    if (MatchChacracterActivity.prefs == null || MatchChacracterActivity.prefs.getBoolean("IS_RATE", false)) {
                        smileRating.setVisibility(View.GONE);
                        tvMsgRate.setVisibility(View.GONE);
                    } else {
                        smileRating.setVisibility(View.VISIBLE);
                        tvMsgRate.setVisibility(View.VISIBLE);
                    }
                    builder.setNegativeButton("Close", new DialogClickListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The selection listener is attached after show and receives the created
                    // dialog.
                    smileRating.setOnSmileySelectionListener(new RatingSelectListener(this, dialog));
                    this.menuOpened = 0;
                }
            }
            // Menu button. Opening resets the four button positions for their slide-in and holds
            // input at 0; closing restores 1. Menu entries were tested above while menuOpened
            // still had its old value, so the tap that opens the menu cannot also hit an entry.
            if (event.getX() >= ((float) ((this.screenWidth * 0) / 800)) && event.getX() <= ((float) ((this.screenWidth * 50) / 800)) && event.getY() >= ((float) ((this.screenHeight * 0) / 480)) && event.getY() < ((float) ((this.screenHeight * 50) / 480))) {
                if (this.menuOpened == 0) {
                    this.menuOpened = 1;
                    this.menuNewGameY = 0;
                    this.menuSaveX = 0;
                    this.topBestX = 800;
                    this.aboutY = 480;
                    this.touchState = 0;
                } else {
                    this.menuOpened = 0;
                    this.touchState = 1;
                }
            }
            // Pause toggle, only with the menu closed. Resuming restarts the track that fits the
            // state and pausing stops it; during a win or a loss onDraw sets touchState back to 0
            // on its next pass.
            if (this.menuOpened == 0 && event.getX() >= ((float) ((this.screenWidth * 750) / 800)) && event.getX() <= ((float) ((this.screenWidth * 800) / 800)) && event.getY() >= 0.0f && event.getY() <= ((float) ((this.screenHeight * 50) / 480))) {
                if (this.touchState == 0) {
                    if (this.audioOn) {
                        if (!this.levelOver && this.elapsedTime != this.timeLimit) {
                            this.bgMusic.start();
                        }
                        if (this.levelOver) {
                            this.winMusic.start();
                        } else if (this.elapsedTime == this.timeLimit) {
                            this.loseMusic.start();
                        }
                    }
                    this.touchState = 1;
                } else {
                    this.touchState = 0;
                    if (this.audioOn) {
                        this.bgMusic.pause();
                        if (this.levelOver) {
                            this.winMusic.pause();
                        } else if (this.elapsedTime == this.timeLimit) {
                            this.loseMusic.pause();
                        }
                    }
                }
            }
            // Cell under the finger: at scale 1, x 130 gives (130 - 25) / 50 = 2.1, so column 2.
            // The cast truncates toward zero, so the x >= boardLeft and y >= boardTop checks below
            // keep taps just left of or above the board from mapping to column or row 0.
            int cellX = (int) ((event.getX() - ((float) this.boardLeft)) / (this.tileScale * this.scaleX));
            int cellY = (int) ((event.getY() - ((float) this.boardTop)) / (this.tileScale * this.scaleY));
            // A board tap needs the slide-in finished, a tile under the finger, active play, and
            // no matched pair waiting for removal.
            if (this.slideOffset == 0.0f && this.pendingFrames < 0 && event.getX() >= ((float) this.boardLeft) && event.getY() >= ((float) this.boardTop) && cellX >= 0 && cellX < this.boardCols && cellY >= 0 && cellY < this.boardRows && this.board[cellX][cellY] > 0 && this.touchState == 1) {
                // First pick.
                if (this.selectedX == -1) {
                    this.selectedX = cellX;
                    this.selectedY = cellY;
                } else {
                    // Second pick on a different tile. Because && binds tighter than ||, the pair
                    // is rejected when the kinds differ or all four route searches fail. The
                    // searches run straight, one turn, two corners, then border, stop at the first
                    // success, and the successful one leaves hintCount or pathType for onDraw.
                    if (this.hoverX == -1 && (this.selectedX != cellX || this.selectedY != cellY)) {
                        this.hoverX = cellX;
                        this.hoverY = cellY;
                        if (this.board[this.selectedX][this.selectedY] != this.board[this.hoverX][this.hoverY] || !isPathClear(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !findOneTurnPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !findThreeSegmentPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !classifyPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY)) {
                            // A rejected pair stays picked; the next tap on another tile replaces
                            // the older pick.
                            return true;
                        }
                        if (this.audioOn) {
                            this.soundPool.play(this.soundIds[0], 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                    } else {
                        // With both picks set, tapping either one again does nothing.
                        if ((this.selectedX == cellX && this.selectedY == cellY) || (this.hoverX == cellX && this.hoverY == cellY)) {
                            return true;
                        }
                        // Shifts the picks so the newest two tiles form the pair: if A then B
                        // failed, tapping C tests B with C.
                        this.selectedX = this.hoverX;
                        this.selectedY = this.hoverY;
                        this.hoverX = cellX;
                        this.hoverY = cellY;
                        if (this.board[this.selectedX][this.selectedY] != this.board[this.hoverX][this.hoverY] || !isPathClear(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !findOneTurnPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !findThreeSegmentPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY) && !classifyPath(this.board, this.selectedX, this.selectedY, this.hoverX, this.hoverY)) {
                            return true;
                        }
                        if (this.audioOn) {
                            this.soundPool.play(this.soundIds[0], 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                    }
                    // Accepted pair: 10 points, 10 frames of link display before onDraw clears the
                    // cells, and the effect counter armed.
                    this.score += 10;
                    this.pendingFrames = 10;
                    this.effectTimer = 1;
                }
            }
        }
        return true;
    }

    /**
     * Sets the menu flag, 1 meaning open; unlike the menu button, this does not reset the button
     * slide-in positions or touchState.
     */
    public void setMenuOpened(int value) {
        this.menuOpened = value;
    }

    /**
     * Must be set before play reaches a win or a score checkpoint while online, since onDraw calls
     * the listener without a null check.
     */
    public void setOnScore(ScoreListener listener) {
        this.scoreListener = listener;
    }

    /**
     * Lets callers hold (0) or release (1) input and the timer; onDraw may force it back to 0
     * while a win, a loss or a checkpoint is showing.
     */
    public void setTouch(int touchState) {
        this.touchState = touchState;
    }

}
