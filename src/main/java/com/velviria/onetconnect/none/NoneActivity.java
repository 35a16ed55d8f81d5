/*
 * Runs a GameView as the whole screen, sets up the shared interstitial ad and keeps a game in the
 * default SharedPreferences so that a later launch can resume it. onCreate reads the stored count,
 * audio flag and positions, then builds the view. When SavedGame is set, it fills board through
 * loadState and hands it to gameView.loadLevel with score, level and time. onPause, unless
 * adShowing, and onDestroy, while gameView is still set, call saveState and then end the process.
 * saveState and loadState share one text form for the board: one string per row, with one
 * character, or a minus and a digit, per cell.
 */
package com.velviria.onetconnect.none;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.velviria.onetconnect.R;
import com.google.android.gms.ads.AdRequest;

public class NoneActivity extends Activity {

    /**
     * Static so the countdowns in this package can re-request an ad without the activity; onCreate
     * creates it, makes the first request and then attaches its listener, in that order.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * While true, onPause neither saves nor exits; GameAdListener.onAdClosed sets it back to
     * false.
     */
    public static boolean adShowing;
    /**
     * Opened in onCreate from its own preferences file, separate from the default one that holds
     * the saved game.
     */
    public static SharedPreferences ratePrefs;
    /**
     * Target of loadState and source for gameView.loadLevel; the constructor allocates it as 15 x
     * 8, so rows with no stored string stay zero.
     */
    private int[][] board;
    /**
     * Piece-kind count read from NUMBER, 12 by default, and given to GameView's constructor and
     * again to loadLevel.
     */
    private int number;
    private GameView gameView;
    private boolean savedGame;
    boolean adRetryArmed;
    private GameView.ScoreListener scoreListener;
    /**
     * These three come from SavedScore, SavedLevel and timeBefore, each 0 when absent, and are
     * passed only to loadLevel.
     */
    private int savedScore;
    private int savedLevel;
    private int timeBefore;
    /**
     * Package-visible and null until something stores a countdown in it.
     */
    CountDownTimer timer;
    /**
     * rows and cols describe the 15 x 8 board as the constructor, saveState and loadState lay it
     * out.
     */
    private final int rows = 15;
    private final int cols = 8;

    /**
     * Set as the GameView's score listener in onCreate; it ignores the score and only sets the
     * view's touch state to 1.
     */
    class TouchResetListener implements GameView.ScoreListener {
        TouchResetListener() {
        }

        @Override
        public void reportScore(int score) {
            NoneActivity.this.gameView.setTouch(1);
        }
    }

    /**
     * Runs before onCreate, so board already has its shape and adRetryArmed is true before any
     * state is loaded.
     */
    public NoneActivity() {
        this.savedGame = false;
        this.board = new int[rows][cols];
        this.timer = null;
        this.adRetryArmed = true;
        this.scoreListener = new TouchResetListener();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.app_id));
        ratePrefs = getSharedPreferences("RATE_APP_ENYOING", MODE_PRIVATE);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(NoneActivity.this.getString(R.string.ads_instertial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new InterstitialListener(this));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On a first launch SavedGame is false, so loadState and loadLevel are skipped and board
        // is never read.
        this.savedGame = prefs.getBoolean("SavedGame", false);

        boolean audio = prefs.getBoolean("Audio", true);
        this.number = prefs.getInt("NUMBER", 12);
        this.gameView = new GameView(this, this.number, this, audio);
        // The four stored positions default to -1 and reach loadLevel as firstX, firstY, secondX
        // and secondY.
        int firstX = prefs.getInt("PX", -1);
        int firstY = prefs.getInt("PY", -1);
        int secondX = prefs.getInt("NX", -1);
        int secondY = prefs.getInt("NY", -1);
        int indexOfBG = prefs.getInt("indexofBG", 0);

        gameView.setTouch(1);
        if (savedGame)
        {
            // loadState fills board, savedScore, savedLevel and timeBefore, which loadLevel reads
            // on the next line, so it must come first.
            loadState();
            gameView.loadLevel(board, savedScore, savedLevel, timeBefore, number, firstX, firstY, secondX, secondY, 0);
        }
        gameView.setTouch(1);
        this.gameView.setOnScore(this.scoreListener);
        setContentView(gameView);
    }

    protected void onDestroy() {
        super.onDestroy();
        // onPause clears gameView after saving, so this saves only when the pause path has not
        // already run.
        if (this.gameView != null) {
            // saveState reads every value from gameView, so it must run before the field is
            // cleared.
            saveState();
            this.gameView = null;
            System.exit(0);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the Back key is handled here; every other key gets the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        // When getMenuOpened() returns 1, Back resets it to 0 and touch to 1 instead of leaving;
        // any other value finishes the activity. Both paths return false.
        if (this.gameView.getMenuOpened() == 1) {
            this.gameView.setMenuOpened(0);
            this.gameView.setTouch(1);
        } else {
            finish();
        }
        return false;
    }

    protected void onPause() {
        super.onPause();
        // Skipped while an interstitial is showing, so covering the activity with an ad does not
        // save the game and end the process.
        if (this.gameView != null && !adShowing) {
            saveState();
            this.gameView = null;
            System.exit(0);
        }
    }

    // Cells 10..30 are stored as single letters ('j' is skipped)
    private void saveState() {
        // Every key goes into one editor and is written by the single commit at the end.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("NUMBER", this.gameView.getNumber());
        editor.putInt("SavedScore", this.gameView.getScore());
        editor.putInt("SavedLevel", this.gameView.getLevel());
        editor.putInt("NX", this.gameView.getNX());
        editor.putInt("NY", this.gameView.getNY());
        editor.putInt("PX", this.gameView.getPX());
        editor.putInt("PY", this.gameView.getPY());
        editor.putBoolean("Audio", this.gameView.getAudio());
        // Set unconditionally, so the next onCreate restores this state.
        editor.putBoolean("SavedGame", true);
        editor.putInt("timeBefore", this.gameView.getTimeCurrent());
        editor.putInt("indexofBG", 0);
        // Each row becomes a string stored under row0 to row14; cells 3, 12, -1, 30, 0, 0, 0, 0
        // give "3c-1v0000".
        for (int y = 0; y < rows; y++) {
            String rowString = "";
            for (int x = 0; x < cols; x++) {
                // Letters run from a to i for 10 to 18 and from k to v for 19 to 30, so 19 is
                // written as k.
                if (this.gameView.cellAt(y, x) == 10) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("a").toString();
                } else if (this.gameView.cellAt(y, x) == 11) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("b").toString();
                } else if (this.gameView.cellAt(y, x) == 12) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("c").toString();
                } else if (this.gameView.cellAt(y, x) == 13) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("d").toString();
                } else if (this.gameView.cellAt(y, x) == 14) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("e").toString();
                } else if (this.gameView.cellAt(y, x) == 15) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("f").toString();
                } else if (this.gameView.cellAt(y, x) == 16) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("g").toString();
                } else if (this.gameView.cellAt(y, x) == 17) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("h").toString();
                } else if (this.gameView.cellAt(y, x) == 18) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("i").toString();
                } else if (this.gameView.cellAt(y, x) == 19) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("k").toString();
                } else if (this.gameView.cellAt(y, x) == 20) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("l").toString();
                } else if (this.gameView.cellAt(y, x) == 21) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("m").toString();
                } else if (this.gameView.cellAt(y, x) == 22) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("n").toString();
                } else if (this.gameView.cellAt(y, x) == 23) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("o").toString();
                } else if (this.gameView.cellAt(y, x) == 24) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("p").toString();
                } else if (this.gameView.cellAt(y, x) == 25) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("q").toString();
                } else if (this.gameView.cellAt(y, x) == 26) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("r").toString();
                } else if (this.gameView.cellAt(y, x) == 27) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("s").toString();
                } else if (this.gameView.cellAt(y, x) == 28) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("t").toString();
                } else if (this.gameView.cellAt(y, x) == 29) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("u").toString();
                } else if (this.gameView.cellAt(y, x) == 30) {
                    rowString = new StringBuilder(String.valueOf(rowString)).append("v").toString();
                } else {
                    // Any other value is written as decimal text; for loadState to read it back as
                    // one cell it must be a digit from 0 to 9 or a minus with one digit, so cells
                    // stay within -9 to 30.
                    rowString = new StringBuilder(String.valueOf(rowString)).append(this.gameView.cellAt(y, x)).toString();
                }
            }
            editor.putString(new StringBuilder("row").append(y).toString(), rowString);
        }
        // commit writes synchronously, so the data is stored before onPause or onDestroy calls
        // System.exit.
        editor.commit();
    }

    // Negative cells are read as '-' followed by one digit
    private void loadState() {
        int col;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Absent keys give 0 for score, level and time.
        this.savedScore = prefs.getInt("SavedScore", 0);
        this.savedLevel = prefs.getInt("SavedLevel", 0);
        this.timeBefore = prefs.getInt("timeBefore", 0);
        for (int row = 0; row < rows; row++) {
            // A missing key yields an empty string, so the loop is skipped and the row keeps its
            // earlier values, which are zeros on first load.
            String rowString = prefs.getString(new StringBuilder("row").append(row).toString(), "");
            // col counts cells and i counts characters; the two differ once a minus sign has taken
            // two characters.
            col = 0;

            for(int i=0;i<rowString.length();){
                if(rowString.charAt(i)=='-'){
               	// For "-1", this builds the text -1, stores -1, moves col by one and moves i by
               	// two.
               	this.board[row][col]=Integer.valueOf("-"+Character.toString(rowString.charAt(i+1)));
               	col++;
               	i+=2;
                } else if (rowString.charAt(i) == 'a') {
            	this.board[row][col] = 10;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'b') {
                    this.board[row][col] = 11;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'c') {
                    this.board[row][col] = 12;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'd') {
                    this.board[row][col] = 13;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'e') {
                    this.board[row][col] = 14;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'f') {
                    this.board[row][col] = 15;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'g') {
                    this.board[row][col] = 16;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'h') {
                    this.board[row][col] = 17;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'i') {
                    this.board[row][col] = 18;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'k') {
                    this.board[row][col] = 19;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'l') {
                    this.board[row][col] = 20;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'm') {
                    this.board[row][col] = 21;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'n') {
                    this.board[row][col] = 22;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'o') {
                    this.board[row][col] = 23;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'p') {
                    this.board[row][col] = 24;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'q') {
                    this.board[row][col] = 25;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'r') {
                    this.board[row][col] = 26;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 's') {
                    this.board[row][col] = 27;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 't') {
                    this.board[row][col] = 28;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'u') {
                    this.board[row][col] = 29;
                    col++;
                    i++;
                } else if (rowString.charAt(i)== 'v') {
                    this.board[row][col] = 30;
                    col++;
                    i++;
                } else {
                    // Anything else must be a single digit: '7' gives 7, while an unknown
                    // character makes Integer.valueOf throw NumberFormatException. More than eight
                    // cells in one row would index past cols.
                    this.board[row][col] = Integer.valueOf(Character.toString(rowString.charAt(i)));
                    col++;
                    i++;
                }
            }

        }

    }

}
