/*
 * Runs the number-tile game screen. onCreate sets up the static interstitial ad, builds an
 * OnetGameView from the default SharedPreferences and, when a saved game exists, decodes the
 * stored board and passes it to loadLevel. onPause and onDestroy write the board and state back
 * through saveGame and then end the process, except while an ad is showing. The static
 * interstitialAd and adShowing fields are shared with the ad listeners and timers.
 */
package com.velviria.onetconnect;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;

public class MainActivity extends Activity {
    private OnetGameView gameView;
    private boolean hasSavedGame = false;
    private int number;
    private MainScoreListener scoreListener = new MainScoreListener();
    /**
     * Static so the ad listeners and timers can reload it without an activity reference; it is
     * null until onCreate runs.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitialAd;
    private int savedLevel, savedScore;
    private final int columns = 15;
    private final int rows = 8;
    /**
     * Indexed [column][row], 15 by 8; loadGame fills it, and cells stay 0 where a stored string is
     * empty or short.
     */
    private int[][] number_tile = new int[columns][rows];
    public static SharedPreferences rateAppPreferences;
    /**
     * Gates MainActivityAdListener so only one AdFinishTimer starts per true value; it starts true
     * for each new activity.
     */
    boolean canStartAdTimer = true;
    /**
     * Holds the AdFinishTimer started after a failed load; that timer cancels it when it finishes.
     */
    CountDownTimer countDownTimer = null;
    /**
     * While true, onPause neither saves nor exits; the game and score ad listeners clear it when
     * their ad closes.
     */
    public static boolean adShowing;
    private int savedTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ads SDK is initialized before the interstitial is created and its first load is
        // requested.
        com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.app_id));

        rateAppPreferences = getSharedPreferences("RATE_APP_ENYOING",0);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_instertial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new MainActivityAdListener(this));


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        hasSavedGame = preferences.getBoolean("SavedGame",false);
        boolean hasAudio = preferences.getBoolean("Audio",true);
        // 12 is the piece count used when nothing has been saved; the value also goes to
        // loadLevel.
        number = preferences.getInt("NUMBER",12);
        gameView = new OnetGameView(this,number,this,hasAudio);
        // Each saved position defaults to -1 when none was stored; all four values go straight to
        // loadLevel.
        int positionX = preferences.getInt("PX",-1);
        int positionY = preferences.getInt("PY",-1);
        int positionNX = preferences.getInt("NX",-1);
        int positionNY = preferences.getInt("NY",-1);
        preferences.getInt("indexofBG",0);
        gameView.setTouch(1);
        // loadGame must run before loadLevel, because it fills number_tile, savedScore, savedLevel
        // and savedTime, which loadLevel receives.
        if(hasSavedGame)
        {
            loadGame();
            gameView.loadLevel(number_tile,savedScore,savedLevel,savedTime,number,positionX,positionY,positionNX,positionNY,0);
        }

        gameView.setTouch(1);
        gameView.setOnScore(scoreListener);

        setContentView(gameView);

    }
    // Each saved row encodes a cell as one char: digits as-is, 'a'..'v' (no 'j') for 10..30,
    // and a '-' followed by one digit for negative values.
    private void loadGame()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        savedScore = preferences.getInt("SavedScore", 0);
        savedLevel = preferences.getInt("SavedLevel", 0);
        savedTime = preferences.getInt("timeBefore",0);

        // Reads one string per column, keyed row0 through row14; k counts decoded cells, so it
        // advances once per cell while j advances once per character.
        for(int i= 0; i< columns;i++)
        {
            String rowData = preferences.getString("row"+i,"");
            int k = 0;
            for(int j = 0; j < rowData.length(); j++)
            {
                // A '-' uses two characters: "-3" decodes to -3 and j skips the digit. A non-digit
                // after it makes Integer.valueOf throw NumberFormatException, and a trailing '-'
                // makes charAt throw StringIndexOutOfBoundsException.
                if(rowData.charAt(j) == '-')
                {
                    number_tile[i][k] = Integer.valueOf("-"+Character.toString(rowData.charAt(j+1)));
                    j += 1;
                    k++;
                }
                else {

                    // Worked example: the string "3a-1v" decodes to 3, 10, -1 and 30 in rows 0 to
                    // 3 of that column.
                    if(rowData.charAt(j) == 'a')
                    {
                        number_tile[i][k] = 10;
                    }
                    else if(rowData.charAt(j) == 'b')
                    {
                        number_tile[i][k] = 11;
                    }
                    else if(rowData.charAt(j) == 'c')
                    {
                        number_tile[i][k] = 12;
                    }
                    else if(rowData.charAt(j) == 'd')
                    {
                        number_tile[i][k] = 13;
                    }
                    else if(rowData.charAt(j) == 'e')
                    {
                        number_tile[i][k] = 14;
                    }
                    else if(rowData.charAt(j) == 'f')
                    {
                        number_tile[i][k] = 15;
                    }
                    else if(rowData.charAt(j) == 'g')
                    {
                        number_tile[i][k] = 16;
                    }
                    else if(rowData.charAt(j) == 'h')
                    {
                        number_tile[i][k] = 17;
                    }
                    else if(rowData.charAt(j) == 'i')
                    {
                        number_tile[i][k] = 18;
                    }
                    else if(rowData.charAt(j) == 'k')
                    {
                        number_tile[i][k] = 19;
                    }
                    else if(rowData.charAt(j) == 'l')
                    {
                        number_tile[i][k] = 20;
                    }
                    else if(rowData.charAt(j) == 'm')
                    {
                        number_tile[i][k] = 21;
                    }
                    else if(rowData.charAt(j) == 'n')
                    {
                        number_tile[i][k] = 22;
                    }
                    else if(rowData.charAt(j) == 'o')
                    {
                        number_tile[i][k] = 23;
                    }
                    else if(rowData.charAt(j) == 'p')
                    {
                        number_tile[i][k] = 24;
                    }
                    else if(rowData.charAt(j) == 'q')
                    {
                        number_tile[i][k] = 25;
                    }
                    else if(rowData.charAt(j) == 'r')
                    {
                        number_tile[i][k] = 26;
                    }
                    else if(rowData.charAt(j) == 's')
                    {
                        number_tile[i][k] = 27;
                    }
                    else if(rowData.charAt(j) == 't')
                    {
                        number_tile[i][k] = 28;
                    }
                    else if(rowData.charAt(j) == 'u')
                    {
                        number_tile[i][k] = 29;
                    }
                    else if(rowData.charAt(j) == 'v')
                    {
                        number_tile[i][k] = 30;
                    }
                    else {
                        // Any other character is read as a single decimal digit; a letter such as
                        // 'j' or 'w' makes Integer.valueOf throw NumberFormatException.
                        number_tile[i][k] = Integer.valueOf(Character.toString(rowData.charAt(j)));

                    }
                    k++;

                }
            }
        }
    }
    /**
     * Writes every value that onCreate and loadGame read back, under the same keys, and sets
     * SavedGame to true so the next start restores the board.
     */
    private void saveGame()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("NUMBER",gameView.getNumber());
        editor.putInt("SavedScore", gameView.getScore());
        editor.putInt("SavedLevel", gameView.getLevel());
        editor.putInt("NX",gameView.getNX());
        editor.putInt("NY",gameView.getNY());
        editor.putInt("PX",gameView.getPX());
        editor.putInt("PY",gameView.getPY());
        editor.putBoolean("Audio",gameView.getAudio());
        editor.putBoolean("SavedGame", true);
        editor.putInt("timeBefore",gameView.getTimeCurrent());
        // indexofBG is written as 0 whatever the game view's state.
        editor.putInt("indexofBG",0);

        String rowData = "";
        // The outer index is the column and the inner one the row, matching number_tile[i][k] in
        // loadGame, so each stored string holds 8 cells.
        for(int i=0;i<columns;i++)
        {
            rowData = "";
            for(int j=0;j<rows;j++)
            {
                // Each value from 10 to 30 becomes one letter, so a non-negative cell always takes
                // one character; for example 19 is written as 'k'.
                if(gameView.cellAt(i,j) == 10)
                {
                    rowData += "a";
                } else if (gameView.cellAt(i,j) == 11)
                {
                    rowData += "b";
                } else if (gameView.cellAt(i,j) == 12) {
                    rowData += "c";
                } else if (gameView.cellAt(i,j) == 13) {
                    rowData += "d";
                } else if (gameView.cellAt(i,j) == 14) {
                    rowData += "e";
                } else if (gameView.cellAt(i,j) == 15) {
                    rowData += "f";
                } else if (gameView.cellAt(i,j) == 16) {
                    rowData += "g";
                } else if (gameView.cellAt(i,j) == 17) {
                    rowData += "h";
                } else if (gameView.cellAt(i,j) == 18) {
                    rowData += "i";
                } else if (gameView.cellAt(i,j) == 19) {
                    rowData += "k";
                } else if (gameView.cellAt(i,j) == 20) {
                    rowData += "l";
                } else if (gameView.cellAt(i,j) == 21) {
                    rowData += "m";
                } else if (gameView.cellAt(i,j) == 22) {
                    rowData += "n";
                } else if (gameView.cellAt(i,j) == 23) {
                    rowData += "o";
                } else if (gameView.cellAt(i,j) == 24) {
                    rowData += "p";
                } else if (gameView.cellAt(i,j) == 25) {
                    rowData += "q";
                } else if (gameView.cellAt(i,j) == 26) {
                    rowData += "r";
                } else if (gameView.cellAt(i,j) == 27) {
                    rowData += "s";
                } else if (gameView.cellAt(i,j) == 28) {
                    rowData += "t";
                } else if (gameView.cellAt(i,j) == 29) {
                    rowData += "u";
                } else if (gameView.cellAt(i,j) == 30) {
                    rowData += "v";
                }
                else   rowData += gameView.cellAt(i,j);
            }

            editor.putString("row" + i,rowData);
        }
        // commit writes synchronously, so the data is stored before onPause or onDestroy calls
        // System.exit.
        editor.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check makes the save-and-exit run only once, even if both onPause and onDestroy
        // fire.
        if (gameView != null){
            saveGame();
            gameView = null;
            System.exit(0);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // An interstitial opens over this activity and pauses it; skipping while adShowing is true
        // keeps the process and the game alive until the ad closes.
        if (gameView != null && !adShowing){
            saveGame();
            gameView = null;
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and re-enables touch; with no menu open it finishes the
        // activity, which leads to onPause and its save. Back returns false in both cases, and
        // other keys go to the superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (gameView.getMenuOpened() == 1) {
                    gameView.setMenuOpened(0);
                    gameView.setTouch(1);
                } else {
                    finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode,event);
        }
        return false;
    }

    /**
     * Score callback registered on the game view; it only re-enables touch and ignores the score
     * value.
     */
    class MainScoreListener implements OnetGameView.ScoreListener {

        @Override
        public void onScore(int score) {
            gameView.setTouch(1);
        }

    }
}
