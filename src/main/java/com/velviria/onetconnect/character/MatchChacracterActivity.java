/*
 * Hosts the tile board game in an OnetBoardView, sets up an interstitial ad, and keeps an
 * unfinished game across launches in the default shared preferences. onCreate restores the board
 * with loadGame when SavedGame is set and hands it to the view through startLevel. saveGame writes
 * score, level, time, positions and the board back; it runs from onPause (unless an ad is in
 * progress) and from onDestroy, and each of them then ends the process. The board is stored as one
 * string per column, with tiles 10 to 30 written as single letters so loadGame can read one
 * character per cell.
 */
package com.velviria.onetconnect.character;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.velviria.onetconnect.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MatchChacracterActivity extends Activity
{
    /**
     * Opened on a separate rate-app preference file in onCreate; static so it can be reached
     * without an activity reference.
     */
    public static SharedPreferences prefs;
    /**
     * While true, onPause neither saves nor exits.
     */
    public static boolean adInProgress;
    /**
     * Static so the reload timers can call loadAd on it without a reference to the activity.
     */
    public static InterstitialAd interstitialAd;

    /**
     * the game board view
     */
    private OnetBoardView gameView;

    /**
     * variables to hold game data during lifecycle events
     */
    private int savedScore;
    private int savedLevel;
    private int savedTime;
    /**
     * Read from SavedGame in onCreate; true means loadGame has a board to decode.
     */
    private boolean hasSavedGame = false;
    /**
     * Read from NUMBER with a default of 12, passed to the view's constructor and to startLevel,
     * and saved back from getNumber.
     */
    private int boardNumber;

    /**
     * called when the activity is first launched
     *
     * @param savedInstanceState - the saved state if available
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Ads are initialized with the app id string before the interstitial is created and
        // loaded.
        MobileAds.initialize( this, getString( R.string.app_id ) );

        prefs = getSharedPreferences( "RATE_APP_ENYOING", MODE_PRIVATE );

        interstitialAd = new InterstitialAd( this );
        interstitialAd.setAdUnitId( getString( R.string.ads_instertial ) );

        interstitialAd.loadAd( new AdRequest.Builder( ).build( ) );

        // If loading fails, the listener schedules one delayed reload; see adPending.
        interstitialAd.setAdListener( new GameAdListener( this ) );

        // This local shadows the static prefs field: game state lives in the default preferences,
        // not in the rate-app file opened above.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //see if there is a saved game
        hasSavedGame = prefs.getBoolean( "SavedGame", false );
        boolean audioOn = prefs.getBoolean( "Audio", true );

        boardNumber = prefs.getInt("NUMBER", 12 );

        // create the game view
        gameView = new OnetBoardView( this, boardNumber, this, audioOn );

        // Each defaults to -1 when no game was saved; they reach the view only through startLevel
        // below.
        int PX = prefs.getInt( "PX", -1 );
        int PY = prefs.getInt( "PY", -1 );
        int NX = prefs.getInt( "NX", -1 );
        int NY = prefs.getInt( "NY", -1 );
        prefs.getInt( "indexofBG", 0 );

        gameView.setTouch( 1 );
        // loadGame must run first because it fills board, which startLevel receives together with
        // the saved score, level, time and the four positions.
        if ( hasSavedGame ) {
            loadGame();
            gameView.startLevel( board, savedScore, savedLevel, savedTime, boardNumber, PX, PY, NX, NY, 0 );
        }
        gameView.setTouch( 1 );

        // Every reported score re-enables touch through TouchResetListener.
        gameView.setOnScore( scoreListener );

        // set content view to game board
        setContentView( gameView );
    }

    /**
     * called when the activity is shutting down
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves only while the view exists, because saveGame reads every value from it.
        if ( gameView != null ) {
            //save current game state
            saveGame();
            //release the game view
            gameView = null;
            // The process ends right after the save, so only what the preferences hold survives.
            System.exit(0);
        }
    }

    /**
     * when user presses the back button it will first close the menu
     * if open and then close the game
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open menu (getMenuOpened returns 1) and re-enables touch;
                // only a later press finishes.
                if ( gameView.getMenuOpened() == 1 ) {
                    gameView.setMenuOpened( 0 );
                    gameView.setTouch(1);
                } else {
                    //close the activity
                    finish();
                }
                // Returning without calling super means the default back handling never runs for
                // this key; closing happens only through finish().
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the AdReloadTimer started by GameAdListener; that timer cancels it from onFinish.
     */
    CountDownTimer adTimer;
    /**
     * Starts true and is cleared by the first load failure, so at most one reload is scheduled per
     * activity instance.
     */
    boolean adPending = true;

    /**
     * resets the touch ability
     */
    class TouchResetListener implements OnetBoardView.ScoreListener {
        /**
         * The score value is ignored; each report only sets touch back to 1.
         */
        @Override
        public void reportScore(int score) {
            gameView.setTouch(1);
        }
    }

    /**
     * board dimensions: columns and rows
     */
    private final int columnCount = 15;
    /**
     * The board is 15 columns by 8 rows, indexed [column][row] as in OnetBoardView.
     */
    private final int rowCount = 8;

    /**
     * Instance initializers run before onCreate, so board is a 15 by 8 array of zeros when
     * loadGame writes into it.
     */
    private OnetBoardView.ScoreListener scoreListener = new TouchResetListener();
    private int[][] board = new int[columnCount][rowCount];


    /**
     * called to restore the last saved game state
     */
    private void loadGame() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //load back the primitive values
        savedScore = prefs.getInt("SavedScore", 0);
        savedLevel = prefs.getInt("SavedLevel", 0);
        // Remaining time is stored under timeBefore; each value defaults to 0 if missing.
        savedTime = prefs.getInt( "timeBefore", 0 );

        //loop through each board column, stored under "row" + i
        for (int i = 0; i < columnCount; i++) {
            //get the current row
            String row = prefs.getString( "row" + i, "" );
            // position walks the characters while j counts cells, because a negative cell uses two
            // characters. Example: "3a-1" gives board[i][0]=3, board[i][1]=10 and board[i][2]=-1,
            // ending with position at 4. A missing key yields "", so that column keeps its zeros.
            int position = 0;
            for (int j = 0; position < row.length(); j++) {
                // a negative value is stored as '-' followed by one digit
                if (row.charAt( position ) == '-') {
                    // Only one digit after the minus sign is read, so this branch covers -1 to -9.
                    String digits = "-" + Character.toString( row.charAt( position + 1 ) );
                    int value = Integer.valueOf( digits );
                    board[i][j] = value;
                    position += 2;
                    continue;
                }

                //loop through the current row and parse the board integers
                if (row.charAt( position ) == 'a') {
                    // Letters a to i give 10 to 18 and k to v give 19 to 30; j is not used, which
                    // matches saveGame's encoding.
                    board[i][j] = 10;
                }else if (row.charAt( position ) == 'b') {
                    board[i][j] = 11;
                }else if (row.charAt( position ) == 'c') {
                    board[i][j] = 12;
                }else if (row.charAt( position ) == 'd') {
                    board[i][j] = 13;
                }else if (row.charAt( position ) == 'e') {
                    board[i][j] = 14;
                }else if (row.charAt( position ) == 'f') {
                    board[i][j] = 15;
                }else if (row.charAt( position ) == 'g') {
                    board[i][j] = 16;
                }else if (row.charAt( position ) == 'h') {
                    board[i][j] = 17;
                }else if (row.charAt( position ) == 'i') {
                    board[i][j] = 18;
                }else if (row.charAt( position ) == 'k') {
                    board[i][j] = 19;
                }else if (row.charAt( position ) == 'l') {
                    board[i][j] = 20;
                }else if (row.charAt( position ) == 'm') {
                    board[i][j] = 21;
                }else if (row.charAt( position ) == 'n') {
                    board[i][j] = 22;
                }else if (row.charAt( position ) == 'o') {
                    board[i][j] = 23;
                }else if (row.charAt( position ) == 'p') {
                    board[i][j] = 24;
                }else if (row.charAt( position ) == 'q') {
                    board[i][j] = 25;
                }else if (row.charAt( position ) == 'r') {
                    board[i][j] = 26;
                }else if (row.charAt( position ) == 's') {
                    board[i][j] = 27;
                }else if (row.charAt( position ) == 't') {
                    board[i][j] = 28;
                }else if (row.charAt( position ) == 'u') {
                    board[i][j] = 29;
                }else if (row.charAt( position ) == 'v') {
                    board[i][j] = 30;
                }else {
                    // Anything else must be a single decimal digit; a non-digit makes
                    // Integer.valueOf throw NumberFormatException.
                    board[i][j] = Integer.valueOf( Character.toString( row.charAt( position ) ) );
                }
                // Plain and letter cells take one character; the minus branch has already advanced
                // two and skipped this line through continue.
                position++;
            }
        }
    }

    /**
     * called to save the current game state
     */
    private void saveGame() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the state is stored before onPause or onDestroy call
        // System.exit.
        SharedPreferences.Editor editor = prefs.edit();
        //save primitive values
        editor.putInt( "NUMBER", gameView.getNumber() );
        editor.putInt("SavedScore", gameView.getScore());
        editor.putInt("SavedLevel", gameView.getLevel());
        editor.putInt( "NX", gameView.getNX() );
        editor.putInt( "NY", gameView.getNY() );
        editor.putInt( "PX", gameView.getPX() );
        editor.putInt( "PY", gameView.getPY() );

        editor.putBoolean( "Audio", gameView.getAudio() );
        // Makes the next onCreate call loadGame and startLevel.
        editor.putBoolean("SavedGame", true);

        editor.putInt( "timeBefore",gameView.getTimeCurrent() );
        // The background index is always written as 0.
        editor.putInt( "indexofBG", 0 );


        //loop through each board position and save string
        //array
        for (int i = 0; i < columnCount; i++) {
            // Builds one string per column i over its eight rows, the layout loadGame reads back.
            String row = "";
            for (int j = 0; j < rowCount; j++) {


                // Values 10 to 30 become one letter each, skipping j; anything else is appended in
                // decimal, so 0 to 9 take one character and -1 becomes "-1", which loadGame's
                // minus branch reads back.
                if(gameView.getTile( i, j ) == 10)
                {
                    row += "a";
                }

                else if(gameView.getTile( i, j ) == 11)
                {
                    row += "b";
                }
                else if(gameView.getTile( i, j ) == 12)
                {
                    row += "c";
                }
                else if(gameView.getTile( i, j ) == 13)
                {
                    row += "d";
                }
                else if(gameView.getTile( i, j ) == 14)
                {
                    row += "e";
                }
                else if(gameView.getTile( i, j ) == 15)
                {
                    row += "f";
                }
                else if(gameView.getTile( i, j ) == 16)
                {
                    row += "g";
                }
                else if(gameView.getTile( i, j ) == 17)
                {
                    row += "h";
                }
                else if(gameView.getTile( i, j ) == 18)
                {
                    row += "i";
                }
                else if(gameView.getTile( i, j ) == 19)
                {
                    row += "k";
                }
                else if(gameView.getTile( i, j ) == 20)
                {
                    row += "l";
                }
                else if(gameView.getTile( i, j ) == 21)
                {
                    row += "m";
                }
                else if(gameView.getTile( i, j ) == 22)
                {
                    row += "n";
                }
                else if(gameView.getTile( i, j ) == 23)
                {
                    row += "o";
                }
                else if(gameView.getTile( i, j ) == 24)
                {
                    row += "p";
                }
                else if(gameView.getTile( i, j ) == 25)
                {
                    row += "q";
                }
                else if(gameView.getTile( i, j ) == 26)
                {
                    row += "r";
                }
                else if(gameView.getTile( i, j ) == 27)
                {
                    row += "s";
                }
                else if(gameView.getTile( i, j ) == 28)
                {
                    row += "t";
                }
                else if(gameView.getTile( i, j ) == 29)
                {
                    row += "u";
                }
                else if(gameView.getTile( i, j ) == 30)
                {
                    row += "v";
                }
                else
                    row += gameView.getTile( i, j );



            }
            // Stored under row0 to row14, one key per column.
            editor.putString( "row" + i, row );
        }

        //apply the edits
        editor.commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves and exits on every pause unless adInProgress is set, so leaving the screen ends
        // the process.
        if (gameView != null && !adInProgress ) {
            saveGame();
            //release the game view
            gameView = null;

            //exit application
            System.exit(0);
        }
    }

}
