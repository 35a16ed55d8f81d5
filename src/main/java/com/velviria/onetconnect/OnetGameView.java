/*
 * Runs an Onet-style pair-matching game on a 15 by 8 grid, drawn and controlled entirely inside
 * one custom View. The constructor scales every bitmap to the display and calls initLevel to fill
 * the board. onDraw then redraws itself without stopping, advancing the frame-counted clock, the
 * link animation, pair removal and the win, lose and menu overlays. onTouchEvent selects tiles and
 * tries isStraightClear, findCornerPath, findTurnPath and canConnectPath in turn, leaving the
 * route in pathCount, pathX, pathY or pathType for onDraw. Shared fields such as touch, stepsLeft
 * and menuOpen act as the state machine, and high scores live in numbered SharedPreferences keys.
 */
package com.velviria.onetconnect;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.hsalf.smilerating.SmileRating;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Positions are written in an 800 by 480 design layout and reach pixels in two ways: multiplied by
 * scaleX or scaleY, or, for hit tests and the win banner, multiplied by screenWidth or
 * screenHeight and then integer-divided by 800 or 480.
 */
public class OnetGameView extends View {
	/**
	 * lastNextX and lastNextY, together with lastPosX and lastPosY, keep the two cells of the last
	 * pair that onDraw removed, so the score effect can still be drawn where the pair stood after
	 * those board cells are zeroed.
	 */
	private int lastNextX;
	private int lastNextY;
	private int lastPosX;
	private int lastPosY;
	/**
	 * Indexed by tile type value, so slot 0 stays empty and slots 1 to number hold the 48-unit
	 * icons; onDraw reads scaledTiles[board[i][j]] directly.
	 */
	private Bitmap[] scaledTiles; // tile đã scaled theo scaleX & scaleY để đưa vào game
	private Bitmap[] tileImages; // dùng de nạp cho file Bitmap là noteIds trong mảng
	private ScoreListener scoreListener;
	/**
	 * initLevel loads this many note images, so it must not exceed 30, the length of noteIds.
	 */
	int number = 12; // số tile khác nhau
	private final int columns = 15;
	private final int rows = 8;
	private GestureDetector.SimpleOnGestureListener gestureListener = new FlingListener(); // mục đích để ĐIỀN ĐẦY cho cái biến gestureDetector
	/**
	 * When false, music and the match sound are skipped, but all three MediaPlayers are still
	 * created, so the sound button can start them later.
	 */
	boolean audioOn = false;
	private boolean showPath = false;
	private int bgIndex = 0;
	private int newGameY = 0;
	private int saveX = 0;
	private Bitmap[] effectBitmaps = new Bitmap[7]; // dùng de nạp cho file Bitmap là effectIds trong mảng
	private float animOffset = 0;
	private int topX = 0;
	private int aboutY = 0;
	private boolean busy = false;
	private int hintState = 0;
	private int[][] spareBoard = new int[columns][rows];
	/**
	 * -1 while no edge route is in use; canConnectPath sets 0 top, 1 bottom, 2 left or 3 right,
	 * and drawPath reads it.
	 */
	private int pathType = -1; // kiểu đường đã xác nhận đường là loại nào
	int level = 0;
	/**
	 * 1 while the menu overlay is drawn and its items accept taps, 0 otherwise; setMenuOpened can
	 * change it from outside.
	 */
	private int menuOpen = 0;
	/**
	 * Left pixel edge of the grid; the constructor replaces this default with 25 design units
	 * times scaleX.
	 */
	private int boardX = 20;
	private int secondX = -1;
	private int secondY = -1;
	private AlertDialog infoDialog = null;
	private AlertDialog saveScoreDialog = null;
	/**
	 * pathCount says how many of the two slots are valid; onDraw joins the tiles through them with
	 * straight bars.
	 */
	private int[] pathX = new int[2]; // các điểm gấp khúc của đường nối
	private int[] pathY = new int[2];
	private int score = 0; // Score nguoi choi
	private int firstX = -1;
	private int firstY = -1;
	/**
	 * 0 for a direct link, 1 or 2 for turns, -1 after a pair is removed; isStraightClear,
	 * findCornerPath and findTurnPath each overwrite it.
	 */
	private int pathCount = 0;
	private Bitmap[] digitBitmaps = new Bitmap[10]; // dùng de nạp cho file Bitmap là digitIds trong mảng
	/**
	 * Indexed [column][row]: 0 is an empty cell, and 1 to number are tile types, each also the
	 * index of its icon in scaledTiles.
	 */
	private int[][] board = new int[columns][rows];
	/**
	 * Cell pitch in design units; every use multiplies it by scaleX or scaleY before it becomes
	 * pixels.
	 */
	private float cellSize = 50;
	/**
	 * 1 lets taps on the board and flings act and lets the clock run; 0 freezes both. The pause
	 * and menu buttons, end screens, checkpoints and dialog buttons switch it.
	 */
	int touch = 1;
	private Integer[] backgroundIds = {R.drawable.background};
	/**
	 * 0 while no score effect runs; a match sets it to 1, and onDraw only advances it once the
	 * matched pair has been removed.
	 */
	private int scoreFrame = 0;
	private int boardY = 0;
	EditText nameInput = null;
	private int[] noteIds = {R.drawable.note1, R.drawable.note2, R.drawable.note3, R.drawable.note4,
			R.drawable.note5, R.drawable.note6, R.drawable.note7, R.drawable.note8, R.drawable.note9,
			R.drawable.note10, R.drawable.note11, R.drawable.note12, R.drawable.note13, R.drawable.note14,
			R.drawable.note15, R.drawable.note16, R.drawable.note17, R.drawable.note18, R.drawable.note19,
			R.drawable.note20, R.drawable.note21, R.drawable.note22, R.drawable.note23, R.drawable.note24,
			R.drawable.note25, R.drawable.note26, R.drawable.note27, R.drawable.note28, R.drawable.note29,
			R.drawable.note30};
	private int[] effectIds = {R.drawable.eff0, R.drawable.eff1, R.drawable.eff2, R.drawable.eff3,
			R.drawable.eff4, R.drawable.eff5, R.drawable.eff6};
	/**
	 * Holds the SoundPool id of the match sound loaded in the constructor.
	 */
	private final int[] soundIds = new int[1];
	private int[] digitIds = {R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3,
			R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8,
			R.drawable.num9};
	private SoundPool soundPool;
	int checkpoint = 0;
	/**
	 * -1 when idle, positive while a found link is being drawn, and 0 on the frame that removes
	 * the pair; a match sets it to 10.
	 */
	private int stepsLeft = -1;
	/**
	 * Counts drawn frames, not seconds; onDraw adds one per frame while touch is 1, and stops at
	 * timeTotal.
	 */
	private int timeElapsed = 0;
	/**
	 * Frame count at which the level is lost, about 267 seconds at 60 frames per second; the timer
	 * bar and checkpoints are fractions of it.
	 */
	private int timeTotal = 16000;
	/**
	 * Set by the win screen in onDraw and cleared only by initLevel; the pause and sound buttons
	 * use it to choose which track to resume.
	 */
	private boolean levelWon = false;
	private int winReported = 0;
	/**
	 * Vertical offset in design units of the win or lose banner; it grows by 2 per frame up to 100
	 * and is reset to 0 when a level restarts.
	 */
	int dialogSlide = 0;
	CountDownTimer timer = null;
	boolean canStartResumeTimer = true;
	boolean canStartScoreResumeTimer = true;

	private ContextThemeWrapper themedContext;
	private GestureDetector gestureDetector;
	/**
	 * Sampled once in the constructor; while false, scoreListener is never called.
	 */
	private boolean connected;
	private Random random;
	/**
	 * scaleX is display width over 800 and scaleY height over 480; a 1280 by 720 display gives 1.6
	 * and 1.5.
	 */
	private float scaleX;
	private float scaleY;

	private int screenHeight; // chiều cao của màn hình (pixel)
	private int screenWidth; // chiều rộng của màn hình  (pixel)

	private Bitmap timerEmpty;
	private Bitmap timerEmptyScaled;
	private Bitmap timerFull;
	private Bitmap timerFullScaled;
	// cac biến dung hinh ảnh để thế hiện chiêc dongf ho dem ngược time
	private Rect timerClip;
	/**
	 * timerClip is the source rectangle cut from timerFullScaled and timerBounds its place on
	 * screen; onDraw narrows both from the right as time runs out.
	 */
	private RectF timerBounds;
	private Bitmap menuButton;
	private Bitmap pauseButton;
	private Bitmap nextButton;
	private Bitmap[] backgrounds;
	private Bitmap scoreLabel;
	private Bitmap levelLabel;
	private Bitmap score5Image;
	private Bitmap score10Image;
	// màu tile thường trước khi nhấn trên tile đó
	private Bitmap normalTile;
	// ngay khi nhấn tile thì chuyển sang press tile
	private Bitmap pressedTile;
	/**
	 * Cell backgrounds drawn under each icon; pressedTileScaled marks the one or two selected
	 * cells.
	 */
	private Bitmap normalTileScaled;
	private Bitmap pressedTileScaled;
	private Paint paint;
	private Bitmap winImage;
	private Bitmap replayImage;
	private Bitmap replayButton;
	private Bitmap loseImage;
	private Bitmap loseImageScaled;
	private Bitmap newGameButton;
	private Bitmap saveButton;
	private Bitmap topButton;
	private Bitmap aboutButton;
	private Bitmap soundOffButton;
	private Bitmap soundOnButton;

	MediaPlayer bgMusic; // nhạc nền
	MediaPlayer winMusic; // nhạc khi thắng 1 Level
	MediaPlayer loseMusic; // nhạc khi Time hết Lose

	public void setMenuOpened(int menuOpen) {
	    this.menuOpen = menuOpen;  
	}

	public int getMenuOpened() {
	    return this.menuOpen;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getNumber() {
		return number;
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * Returns elapsed frames, the value loadLevel takes back as timeCurrent.
	 */
	public int getTimeCurrent() {
		return timeElapsed;
	}
	
	public boolean getAudio() {
		return audioOn;
	}
	
	/**
	 * These four getters return the selected cells, -1 when unset, in the same order loadLevel
	 * accepts them as pX, pY, nX and nY.
	 */
	public int getPX() {
		return firstX;
	}
	public int getPY() {
		return firstY;
	}
	public int getNX() {
		return secondX;
	}
	public int getNY() {
		return secondY;
	}
	public int getIndexBG() {
		return bgIndex;
	}
	
	public void setOnScore(ScoreListener scoreListener) {
		this.scoreListener = scoreListener;
	}
	/**
	 * onDraw passes the current score at the one-third and two-thirds checkpoints, when time runs
	 * out after both, and once per win, but only when connected was true at construction.
	 */
	interface ScoreListener {
		void onScore(int score);
	}
	/**
	 * Passing 0 stops taps, flings and the clock as the pause button does, without pausing any
	 * music.
	 */
	public void setTouch(int touch) {
		this.touch = touch;
	}
	
	/**
	 * number sets the tile-type count for the first board and audio whether background music
	 * starts at once; myActivity is not stored.
	 */
	public OnetGameView(Context context, int number, Activity myActivity, boolean audio) {
		super(context);

		// Dialogs built later for the top-ten list and the about screen use this themed context;
		// the two prebuilt dialogs below use the plain one.
		themedContext = new ContextThemeWrapper(context, R.style.AlertDialog);

		this.number = number;
		this.audioOn = audio;

		// onTouchEvent hands every event to this detector first, so FlingListener's slides run
		// alongside the tap handling.
		gestureDetector = new GestureDetector(gestureListener);
		// test if we have INTERNET connection
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
        connected = network != null && network.isConnectedOrConnecting();

		// Built once and reused by the save menu item: infoDialog appears when there is nothing to
		// save or the level would not enter the table.
		infoDialog = new AlertDialog.Builder(getContext()).create();
		LayoutInflater li = LayoutInflater.from(context);
		View userInfoView = li.inflate(R.layout.save_onet_connect1, null);
		infoDialog.setView(userInfoView, 0, 0, 0, 0);
		Window window = infoDialog.getWindow();
		window.getAttributes().windowAnimations = R.style.SmileWindow1;
		Button infoOk = userInfoView.findViewById(R.id.ok);
		infoOk.setOnClickListener(new OkListener());

		// saveScoreDialog asks for a name; SaveScoreListener writes the table and CancelListener
		// only closes it, and both set touch back to 1.
		saveScoreDialog = new AlertDialog.Builder(getContext()).create();
		li = LayoutInflater.from(context);
		View enterScoreView = li.inflate(R.layout.save_onet_connect, null);
        nameInput = enterScoreView.findViewById(R.id.editText);
		Button cancel = enterScoreView.findViewById(R.id.cancel);
		Button ok = enterScoreView.findViewById(R.id.ok);
		saveScoreDialog.setView(enterScoreView, 0, 0, 0, 0);
		cancel.setOnClickListener(new CancelListener());
		ok.setOnClickListener(new SaveScoreListener());
		
		// create a random object for random number
		random = new Random();
		// get the screen width and height and use it to scale graphics
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
 
		scaleX = display.getWidth() / 800.0f;
		scaleY = display.getHeight() / 480.0f;
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		
		// Tạo timer để đếm time vẽ trên màn hình
		timerEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.timer_black);
		// Both timer bitmaps are scaled to the same 300 by 60 design size, so one clip rectangle
		// fits either.
		timerEmptyScaled =  Bitmap.createScaledBitmap(timerEmpty, 
									(int) (300.0f * scaleX), (int) (60.0f * scaleY), false);
		timerFull = BitmapFactory.decodeResource(getResources(), R.drawable.timer_during);
		timerFullScaled =  Bitmap.createScaledBitmap(timerFull, 
				(int) (300.0f * scaleX), (int) (60.0f * scaleY), false);
		timerClip = new Rect(0, 0, (int) (300.0f * scaleX), (int) (60.0f * scaleY));
		// The destination starts at x 240 and spans 300 design units, exactly where onDraw draws
		// the empty timer behind it.
		timerBounds = new RectF((int) (240.0f * scaleX), (int) (2.0f * scaleY), 
				(int) (540.0f * scaleX), (int) (62.0f * scaleY));
		
		// With cellSize 50 the 15 columns span 750 units, from x 25 to 775 of the 800-wide layout.
		boardX = (int) (25.0f * scaleX);
		
		// Nút Menu ở trên cùng màn hình (chỉ có Icon)
		menuButton = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
		menuButton = Bitmap.createScaledBitmap(menuButton, 
				(int) (50.0f * scaleX), (int) (50.0f * scaleY), false);
		pauseButton = BitmapFactory.decodeResource(getResources(), R.drawable.pause_game);
		pauseButton = Bitmap.createScaledBitmap(pauseButton, 
				(int) (50.0f * scaleX), (int) (50.0f * scaleY), false);
		nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.next_continue_game);
		nextButton = Bitmap.createScaledBitmap(nextButton, 
				(int) (50.0f * scaleX), (int) (50.0f * scaleY), false);
	    // Sized with one slot, which matches backgroundIds while it holds one entry.
	    backgrounds = new Bitmap[1];
	    for(int i = 0; i < backgroundIds.length; i++){
			// create the Bitmap
			backgrounds[i] = BitmapFactory.decodeResource(getResources(), backgroundIds[i]);
			// scale it to fit the screen
			backgrounds[i]  =  Bitmap.createScaledBitmap(backgrounds[i], 
										(int) (800.0f * scaleX), (int) (480.0f * scaleY), false);
	    }
		scoreLabel = BitmapFactory.decodeResource(getResources(), R.drawable.stage_score);
		scoreLabel = Bitmap.createScaledBitmap(scoreLabel, 
									(int) (80.0f * scaleX), (int) (50.0f * scaleY), false);
		levelLabel = BitmapFactory.decodeResource(getResources(), R.drawable.lever);
		levelLabel = Bitmap.createScaledBitmap(levelLabel, 
				(int) (80.0f * scaleX), (int) (50.0f * scaleY), false);
		// animation khi ăn 2 tile
		effectBitmaps = new Bitmap[7]; // images of effect
	    for(int i = 0; i < effectIds.length; i++){
	    	effectBitmaps[i] = BitmapFactory.decodeResource(getResources(), effectIds[i]);
	    	effectBitmaps[i] = Bitmap.createScaledBitmap(effectBitmaps[i], 
												(int) (68.0f * scaleX), (int) (68.0f * scaleY), false);	    	
	    }
		// các chữ số để hiện Score và Level
			for(int i = 0; i < 10; i++) {
				digitBitmaps[i] = BitmapFactory.decodeResource(getResources(), digitIds[i]);
				digitBitmaps[i] =  Bitmap.createScaledBitmap(digitBitmaps[i], 
						(int) (24.0f * scaleX), (int) (37.0f * scaleY), false);
			}
		score5Image = BitmapFactory.decodeResource(getResources(), R.drawable.score_5);
		score5Image = Bitmap.createScaledBitmap(score5Image, 
				(int) (50.0f * scaleX), (int) (50.0f * scaleY), false);
		
		score10Image = BitmapFactory.decodeResource(getResources(), R.drawable.score_10);
		score10Image = Bitmap.createScaledBitmap(score10Image, 
				(int) (82.0f * scaleX), (int) (60.0f * scaleY), false);

		// With 8 rows of 50 units the board spans y 70 to 470, below the header strip holding the
		// timer, level and score.
		boardY = (int) (70.0f * scaleY);    
		normalTile = BitmapFactory.decodeResource(getResources(), R.drawable.normal_sq);
		pressedTile = BitmapFactory.decodeResource(getResources(), R.drawable.press_sq);
		normalTileScaled =  Bitmap.createScaledBitmap(normalTile, 
										(int) (cellSize * scaleX), (int) (cellSize * scaleY), false);
		pressedTileScaled =  Bitmap.createScaledBitmap(pressedTile, 
				(int) (cellSize * scaleX), (int) (cellSize * scaleY), false);	
		//and my drawing tool
		paint = new Paint();
		paint.setColor(Color.RED);  
		paint.setTextSize(26 * screenWidth / 800);
		
		// Runs here because it needs scaleX, scaleY and random, all assigned above; called earlier
		// it would scale icons to zero size or use a null Random and fail.
		initLevel();
		
		winImage  = BitmapFactory.decodeResource(getResources(), R.drawable.winner);
		winImage = Bitmap.createScaledBitmap(winImage, 
				313 * screenWidth / 800, 232 * screenHeight / 480, false);
		
		replayImage  = BitmapFactory.decodeResource(getResources(), R.drawable.replay);
		replayButton = Bitmap.createScaledBitmap(replayImage, 
				129 * screenWidth / 800, 50 * screenHeight / 480, false);		
		
		loseImage = BitmapFactory.decodeResource(getResources(), R.drawable.lose);
		loseImageScaled = Bitmap.createScaledBitmap(loseImage, 
				353 * screenWidth / 800, 197 * screenHeight / 480, false);	
		
		// các nút của menu
		newGameButton  = BitmapFactory.decodeResource(getResources(), R.drawable.new_game);
		newGameButton = Bitmap.createScaledBitmap(newGameButton, 
									(int) (160.0f * scaleX), (int) (60.0f * scaleY), false);		
		
		saveButton  = BitmapFactory.decodeResource(getResources(), R.drawable.save_point);
		saveButton = Bitmap.createScaledBitmap(saveButton, 
									(int) (200.0f * scaleX), (int) (60.0f * scaleY), false);
		
		topButton = BitmapFactory.decodeResource(getResources(), R.drawable.top_best);
		topButton = Bitmap.createScaledBitmap(topButton, 
									(int) (220.0f * scaleX), (int) (60.0f * scaleY), false);
		
		aboutButton = BitmapFactory.decodeResource(getResources(), R.drawable.about_us);
		aboutButton = Bitmap.createScaledBitmap(aboutButton, 
									(int) (130.0f * scaleX), (int) (60.0f * scaleY), false);
		
		// loa nút tắt
		soundOffButton = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off);
		soundOffButton = Bitmap.createScaledBitmap(soundOffButton, 
				(int) (65.0f * scaleX), (int) (64.0f * scaleY), false);
		// loa nút mở
		soundOnButton = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on);
		soundOnButton = Bitmap.createScaledBitmap(soundOnButton, 
				(int) (65.0f * scaleX), (int) (64.0f * scaleY), false);
		
		// All three tracks loop, so win and lose music keep playing until replay, next level, new
		// game, pause or the sound button pauses them.
		bgMusic = MediaPlayer.create(getContext(), R.raw.music_bg); // đây là nhac ở màn hình chính
        bgMusic.setLooping(true);
        
        winMusic = MediaPlayer.create(getContext(), R.raw.level_winner); // đây là nhạc thi Win
        winMusic.setLooping(true);
        
        loseMusic = MediaPlayer.create(getContext(), R.raw.level_lose); // Lost
        loseMusic.setLooping(true);
        
		// A pool of one stream plays the single match sound; load returns an id at once and
		// decodes the sample in the background.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = soundPool.load(context, R.raw.match_oke, 1); // đây  là nhạc khi nhấn 2 tile trùng nhau

        if (audioOn) {
			bgMusic.start();
        }

	}
	
	/**
	 * i is the column, 0 to 14, and j the row, 0 to 7.
	 */
	public int cellAt(int i, int j) {
		return board[i][j];
	}
	
	/**
	 * A single left-to-right pass per row: once an empty cell is found, each later step finds the
	 * cell it just emptied, so every cell from the first gap rightward moves one place left and
	 * column 14 becomes empty. Example: A,0,B,0,C becomes A,B,0,C,0. A full row is unchanged, and
	 * wider gaps need repeated flings.
	 */
	public void slideLeft() {
		int i, j;
		j = 0; 
		while(j < rows) {
			for(i = 0; i < columns - 1; i++) {
				if(board[i][j] == 0){
					board[i][j] = board[i + 1][j];
					board[i + 1][j] = 0;
				}
			}
			j++;
		}
	}
	
	/**
	 * Mirror of slideLeft: from the rightmost empty cell leftward every cell moves one place right
	 * and column 0 becomes empty. Example: A,0,B,0,C becomes 0,A,0,B,C.
	 */
	public void slideRight() {
		int i, j;
		j = 0;
		while(j < rows) {
			for(i = columns - 1; i > 0; i--) {
				if(board[i][j] == 0){
					board[i][j] = board[i - 1][j];
					board[i - 1][j] = 0;
				}
			}
			j++;
		}
	}

	/**
	 * Same one-step shift inside each column toward row 0: from the topmost empty cell downward
	 * every cell moves up one and row 7 becomes empty.
	 */
	public void slideUp() {
		int i, j;
		i = 0;
		while(i < columns) {
			for(j = 0; j < rows - 1; j++) {
				if(board[i][j] == 0) {
					board[i][j] = board[i][j + 1];
					board[i][j + 1] = 0;
				}
			}
			i++;
		}
	}

	/**
	 * From the lowest empty cell upward each cell in the column moves down one and row 0 becomes
	 * empty; a full column is unchanged.
	 */
	public void slideDown() {
		int i, j;
		i = 0;
		while(i < columns) {
			for(j = rows - 1; j > 0; j--) {
				if(board[i][j] == 0) {
					board[i][j] = board[i][j - 1];
					board[i][j - 1] = 0;
				}
			}
			i++;
		}
	}  

	/**
	 * Restores a level from saved values. savedBoard must be at least 15 by 8, and each of its
	 * values must index scaledTiles as sized by the last initLevel, because tile images are not
	 * reloaded here.
	 */
	public void loadLevel(int[][] savedBoard, int score, int level, int timeCurrent, int number, int pX, int pY, int nX, int nY, int savedTimeTotal) {
		int i;
		int j;
		this.score = score;
		bgIndex = 0;
		this.level = level;
		this.timeElapsed = timeCurrent;
		this.number = number;
		this.firstX = pX;
		this.firstY = pY;
		this.secondX = nX;
		this.secondY = nY;
		busy = false;
		for(i = 0; i < columns; i++) {
			for(j = 0; j < rows; j++) {
				board[i][j] = savedBoard[i][j];
			}
		}
		// Both timer rectangles become zero width here; the next onDraw rebuilds them from
		// timeElapsed whenever time remains.
		timerClip.right = (int) ((0 - 0 * (double) timeElapsed / timeTotal) * scaleX);
		timerBounds.right = (float) (scaleX * 0.0 + (0 - 0 * (double) timeElapsed / timeTotal) * scaleX);
		invalidate();
	}
	/**
	 * Tests a straight line between two cells on one row or column, checking only the cells
	 * strictly between them, so the two endpoint tiles never block it. Diagonal pairs return
	 * false; identical or adjacent cells return true because nothing lies between. On success it
	 * sets pathCount to 0, which is how a direct link is recorded; inside the other finders the
	 * later store overwrites that value.
	 */
	public boolean isStraightClear(int[][] board, int startX, int startY, int endX, int endY){
		int i;
		if(startX != endX && startY != endY) 
			return false;
		// The else below belongs to the inner startY test, so each axis scans from the smaller
		// coordinate to the larger whatever order the cells were passed in.
		if(startX == endX)
			if(startY < endY) {
				for(i = startY + 1; i < endY; i++){
					if(board[startX][i] != 0) {
						return false;
					} 
				}
			} else {
				for(i = endY + 1; i < startY; i++){
					if(board[startX][i] != 0) {
						return false;
					} 
				}
			}
		if(startY == endY)
			if(startX < endX) {
				for(i = startX + 1; i < endX; i++){
					if(board[i][startY] != 0) {
						return false;
					} 
				}
			} else {
				for(i = endX + 1; i < startX; i++){
					if(board[i][startY] != 0) {
						return false;
					}
				}
			}
		pathCount = 0;
		return true;
	}

	/**
	 * A result of 0 is the win condition onDraw tests on every frame.
	 */
	public int countTiles() {
		int nonZeroTiles = 0;
		for(int i = 0; i < columns; i++) {
			for(int j = 0; j < rows; j++) {
				if(board[i][j] != 0) {
					nonZeroTiles++;
				}
			} 
		}
		return nonZeroTiles;
	}
	
	/**
	 * Chooses an edge route from where the two selected cells sit, not from pathType: both in
	 * column 0 go round the left, both in column 14 round the right, both in row 0 over the top,
	 * both in row 7 under the bottom. Each route is two stubs from the tiles out past the edge
	 * plus one joining bar; when no case fits nothing is drawn. onDraw calls it only while
	 * showPath is true.
	 */
	public void drawHint(Canvas canvas) {
		if(firstX == 0 && secondX == 0) {
			// At scale 1, with boardX 25 and boardY 70, a tile in row 2 gets a stub from x 17 to
			// 50 at y 192 to 202.
			canvas.drawRect(boardX - 8 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + 25 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint); 
			canvas.drawRect(boardX - 8 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + 25 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint);
			if (firstY > secondY) {
				canvas.drawRect(boardX - 8 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX - 3 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), paint);
			} else {
				canvas.drawRect(boardX - 8 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX - 3 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), paint);
			}
		} else if(firstX == columns - 1 && secondX == columns - 1) {
			canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 22 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint); 
			canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 22 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint); 
			if (firstY > secondY) {
				canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 60 * scaleX, boardY + (firstY * cellSize * scaleY + 32 * scaleY), paint);
			} else {
				canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 60 * scaleX, boardY + (secondY * cellSize * scaleY + 32 * scaleY), paint);
			}
		} else if (firstY == 0 && secondY == 0) {
			canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + firstY * cellSize * scaleY + 22 * scaleY, paint); 
			canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + secondY * cellSize * scaleY + 22 * scaleY, paint); 
			if (firstX > secondX) {
				canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 6 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 6 * scaleY, paint);
			}
		} else if (firstY == rows - 1 && secondY == rows - 1) {
			canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 22 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, paint); 
			canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY+ 22 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY+ 53 * scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 56 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 56 * scaleY, paint);
			}
		}
	}

	// vẽ đường nối đi vòng ra ngoài mép bảng theo pathType
	public void drawPath(Canvas canvas) {
		// Each case is three rectangles in the current paint colour, just outside the board edge.
		// At scale 1 the joining bar lies at y 59 to 64 for the top (board top 70), y 473 to 476
		// for the bottom (board bottom 470), x 17 to 22 for the left (edge 25) and x 780 to 785
		// for the right (edge 775).
		if(pathType == 2) {
			// left path
			canvas.drawRect(boardX - 8 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + 22 * scaleX + firstX * cellSize * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint);
			canvas.drawRect(boardX - 8 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + 22 * scaleX + secondX * cellSize * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint);
			if (firstY > secondY) {
				canvas.drawRect(boardX - 8 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX - 3 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), paint);
			} else {
				canvas.drawRect(boardX - 8 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX - 3 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), paint);
			}
		} else if(pathType == 3) {
			// right path
			canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint);
			canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY + 10 * scaleY), paint);
			if (firstY > secondY) {
				canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (secondY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 60 * scaleX, boardY + (firstY * cellSize * scaleY + 32 * scaleY), paint);
			} else {
				canvas.drawRect(boardX + (columns - 1) * cellSize * scaleX + 55 * scaleX, boardY + (firstY * cellSize * scaleY + 22 * scaleY), boardX + (columns - 1) * cellSize * scaleX + 60 * scaleX, boardY + (secondY * cellSize * scaleY + 32 * scaleY), paint);
			}
		} else if(pathType == 0) {
			// top path
			canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + firstY * cellSize * scaleY + 22 * scaleY, paint);
			canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + secondY * cellSize * scaleY + 22 * scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 6 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY - 11 * scaleY, boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY - 6 * scaleY, paint);
			}
		} else if(pathType == 1) {
			// bottom path
			canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY + firstY * cellSize * scaleY + 22 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, paint);
			canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY + secondY * cellSize * scaleY + 22 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(boardX + secondX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, boardX + firstX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 56 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + firstX * cellSize * scaleX + 22 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 53 * scaleY, boardX + secondX * cellSize * scaleX + 28 * scaleX, boardY + (rows - 1) * cellSize * scaleY + 56 * scaleY, paint);
			}
		}
	}
	
	/**
	 * Tries the two corner cells that share a column with one tile and a row with the other,
	 * (startX, endY) before (endX, startY). The corner must be empty and both legs clear; it is
	 * stored as pathX[0], pathY[0] with pathCount 1. Example: start (2,5) and end (6,1) try corner
	 * (2,1), then (6,5).
	 */
	public boolean findCornerPath(int[][] board, int startX, int startY, int endX, int endY) {
		pathCount = 0;
		if(board[startX][endY] == 0 && isStraightClear(board, startX, startY, startX, endY) && isStraightClear(board, startX, endY, endX, endY)) {
			pathX[pathCount] = startX;
			pathY[pathCount] = endY;
			pathCount++;
			return true;
		} else 	if(board[endX][startY] == 0 && isStraightClear(board, startX, startY, endX, startY) && isStraightClear(board, endX, startY, endX, endY)) {
			pathX[pathCount] = endX;
			pathY[pathCount] = startY;
			pathCount++;
			return true;
		} 
		return false;
	}
	
	/**
	 * Looks for a two-turn route whose middle segment stays inside the grid and stores both
	 * turning cells with pathCount 2. It scans in four stages and returns the first success:
	 * columns between the tiles, rows between them, then columns and rows outside the pair, moving
	 * outward. A candidate needs both turning cells empty and all three legs clear. Routes that
	 * leave the grid are left to canConnectPath.
	 */
	public boolean findTurnPath(int[][] board, int startX, int startY, int endX, int endY) {
		pathCount = 0;

		if(startX < endX) {
			// The loop reaches endX itself, but there the turning cell (endX, endY) is the end
			// tile, never empty, so only columns strictly between the tiles can succeed.
			for(int i = startX + 1; i <= endX; i++) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, startX, startY, i, startY) && isStraightClear(board, i, startY, i, endY) && isStraightClear(board, i, endY, endX, endY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;
						return true;
					}
				}
			}
		} else if(startX > endX) {
			// Same scan when the start lies right of the end; the legs are checked from the end
			// side, which isStraightClear treats the same way.
			for(int i = endX + 1; i <= startX; i++) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, endX, endY, i, endY) && isStraightClear(board, i, endY, i, startY) && isStraightClear(board, i, startY, startX, startY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;
						return true;
					}
				}
			}
		}
		
		// Middle segment along a row between the two tiles' rows; the turning cells are (startX,
		// i) and (endX, i).
		if(startY < endY) {
			for(int i = startY + 1; i <= endY; i++) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, startX, startY, startX, i) && isStraightClear(board, startX, i, endX, i) && isStraightClear(board, endX, i, endX, endY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;
						return true;
					}
				}
			}
		} else if(startY > endY) {
			for(int i = endY + 1; i <= startY; i++) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, endX, endY, endX, i) && isStraightClear(board, endX, i, startX, i) && isStraightClear(board, startX, i, startX, startY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;							
						return true;
					}
				}
			}
		}
			
		// turn path
		if(startX <= endX) {
			for(int i = startX - 1; i >= 0; i--) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, startX, startY, i, startY) && isStraightClear(board, i, startY, i, endY) && isStraightClear(board, i, endY, endX, endY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;
						return true;
					}
				}
			}
			for(int i = endX + 1; i < columns; i++) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, startX, startY, i, startY) && isStraightClear(board, i, startY, i, endY) && isStraightClear(board, i, endY, endX, endY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;
						return true;
					}
				}
			}
		} else {
			for(int i = endX - 1; i >= 0; i--) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, startX, startY, i, startY) && isStraightClear(board, i, startY, i, endY) && isStraightClear(board, i, endY, endX, endY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;							
						return true;
					}
				}
			}
			for(int i = startX + 1; i < columns; i++) {
				if(board[i][startY] == 0 && board[i][endY] == 0) {
					if(isStraightClear(board, startX, startY, i, startY) && isStraightClear(board, i, startY, i, endY) && isStraightClear(board, i, endY, endX, endY)) {
						pathX[pathCount] = i;
						pathY[pathCount] = startY;
						pathCount++;
						pathX[pathCount] = i;
						pathY[pathCount] = endY;
						pathCount++;
						return true;
					}
				}
			}
		}
		
		// Outer rows in the same order: those above the upper tile moving toward row 0, then those
		// below the lower tile moving toward row 7.
		if(startY <= endY) {
			for(int i = startY - 1; i >= 0; i--) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, startX, startY, startX, i) && isStraightClear(board, startX, i, endX, i) && isStraightClear(board, endX, i, endX, endY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;
						return true;
					}
				}
			}
			for(int i = endY + 1; i < rows; i++) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, startX, startY, startX, i) && isStraightClear(board, startX, i, endX, i) && isStraightClear(board, endX, i, endX, endY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;							
						return true;
					}
				}
			}
		} else {
			for(int i = endY - 1; i >= 0; i--) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, startX, startY, startX, i) && isStraightClear(board, startX, i, endX, i) && isStraightClear(board, endX, i, endX, endY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;
						return true;
					}
				}
			}
			for(int i = startY + 1; i < rows; i++) {
				if(board[startX][i] == 0 && board[endX][i] == 0) {
					if(isStraightClear(board, startX, startY, startX, i) && isStraightClear(board, startX, i, endX, i) && isStraightClear(board, endX, i, endX, endY)) {
						pathX[pathCount] = startX;
						pathY[pathCount] = i;
						pathCount++;
						pathX[pathCount] = endX;
						pathY[pathCount] = i;
						pathCount++;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Accepts a route that leaves the grid. For each side, in the order top, bottom, left, right,
	 * it counts tiles between each tile and that edge along its column or row; if both stretches
	 * are empty it stores the side in pathType and returns true. It leaves pathCount alone, so
	 * onDraw separates edge routes by pathType. Example: tiles at (4,0) and (9,0) have nothing
	 * above them, so the top route is chosen first.
	 */
	public boolean canConnectPath(int[][] board, int startX, int startY, int endX, int endY) {
		int i; 
		boolean valid = false;
		int blockingTiles = 0;
		
		// top 
		for(i = endY - 1; i >= 0; i--) {
			if(board[endX][i] != 0) {
				blockingTiles++;
			}
		}
		for(i = startY - 1; i >= 0; i--) {
			if(board[startX][i] != 0) {
				blockingTiles++;
			}
		}
		if(blockingTiles == 0) {
			pathType = 0; // top path
			return true;
		}
	
		blockingTiles = 0;
		// bottom
		for(i = endY + 1; i < rows; i++) {
			if(board[endX][i] != 0) {
				blockingTiles++;
			}
		}
		for(i = startY + 1; i < rows; i++) {
			if(board[startX][i] != 0) {
				blockingTiles++;
			}
		}
		if(blockingTiles == 0) {
			pathType = 1; // bottom path
			return true;
		}
		blockingTiles = 0;
		// left
		for(i = startX - 1; i >= 0; i--) {
			if(board[i][startY] != 0) {
				blockingTiles++;
			}
		}
		for(i = endX - 1; i >= 0; i--) {
			if(board[i][endY] != 0) {
				blockingTiles++;
			}
		}
		if(blockingTiles == 0) {
			pathType = 2; // left path
			return true;
		}
		blockingTiles = 0;
		// right
		for(i = startX + 1; i < columns; i++) {
			if(board[i][startY] != 0) {
				blockingTiles++;
			}
		}
		for(i = endX + 1; i < columns; i++) {
			if(board[i][endY] != 0) {
				blockingTiles++;
			}
		}
		if(blockingTiles == 0) {
			pathType = 3; // right path
			return true;
		}
		// Reached only when every side had at least one blocking tile, so the result is false and
		// pathType keeps its earlier value.
		return valid;
	}
	// tạo bàn chơi mới cho level
	public void initLevel() {		
		// Icons go to scaledTiles one slot up, so tile value k draws scaledTiles[k]; slot 0 and
		// tileImages[number] stay empty.
		tileImages = new Bitmap[number + 1];
		scaledTiles = new Bitmap[number + 1];
		for (int i = 0; i < number; i++) {
			tileImages[i] = BitmapFactory.decodeResource(getResources(), noteIds[i]);
			scaledTiles[i + 1] = Bitmap.createScaledBitmap(tileImages[i], (int) (48 * scaleX), (int) (48 * scaleY), false);  
		}
		bgIndex = 0;
		
		int i;
		int j;
		int typeCounts[] = new int[number];
		for(i = 0; i < number; i++) {
			typeCounts[i] = 0;
		}
		// Each tile type's quota is columns * rows / number cells, 120 on the 15 x 8 board. With 12
		// types that is 10 each, with 15 it is 8, and with 30 it is 4. These are always even
		// counts, so every tile has a partner. The retry loop below relies on some type still
		// having quota left, which holds only while number divides 120 evenly.
		int quota = columns * rows / number;
		int rndIndx;

		// Rejection sampling: a type already at its quota is drawn again. Since the quotas add up
		// to exactly the 120 cells, some type always has room, though the last cells may take many
		// retries when only one type is left.
		for(i = 0; i < columns; i++) {
			for(j = 0; j < rows; j++) {
				do {
					rndIndx = random.nextInt(number);
					
				} 
				while(typeCounts[rndIndx] == quota);  
				board[i][j] = rndIndx + 1;
				typeCounts[rndIndx]++;
			}
		}
		
		// Resets the per-level counters and drops the old board's selection and any pair still
		// waiting for removal. Callers starting a new game clear level themselves.
		firstX = firstY = secondX = secondY = -1;
		stepsLeft = pathType = -1;
		timeElapsed = 0;
		score = 0;
		checkpoint = 0;
		levelWon = false;
		winReported = 0;
		// The slide-in starts at half the board width in pixels, 375 units times scaleX; onDraw
		// removes 25 pixels a frame, so at scale 1 the board settles after 15 frames and taps are
		// accepted again.
		animOffset = cellSize * columns * scaleX / 2.0f;
	}
	
	/**
	 * Runs once per frame for as long as the view exists, because it ends by calling invalidate.
	 * The clock and every animation count frames, so their speed follows the display's frame rate.
	 */
	@Override
	public void onDraw(Canvas canvas){
		int i, j;
		// Clamped to exactly 0, so the tap guard in onTouchEvent, which compares animOffset with
		// 0, opens.
		if(animOffset >= 25) {
			animOffset -= 25;
		} else {
			animOffset = 0;
		}
		
		paint.setColor(Color.parseColor("#FFFF99"));
	    canvas.drawBitmap(backgrounds[bgIndex], 0, 0, paint);
	    // This magenta stays on paint for the link and route rectangles drawn later in the frame.
	    paint.setColor(Color.parseColor("#E600E6"));

		for(i = 0; i < columns; i++) {
			for(j = 0; j < rows; j++) {
				if(board[i][j] > 0) {
					if((firstX == i && firstY == j) || (secondX == i && secondY == j)) {
						// Columns 0 to 8 are shifted right and 9 to 14 shifted left by animOffset,
						// so both halves start pulled toward the middle and spread out to their
						// places as it falls to 0.
						if(i > 8){
							canvas.drawBitmap(pressedTileScaled, boardX + i * cellSize *scaleX - animOffset, boardY + j * cellSize * scaleY, paint);						
						} else {
							canvas.drawBitmap(pressedTileScaled, boardX + i * cellSize *scaleX + animOffset, boardY + j * cellSize * scaleY, paint);						
						}
					} else {
						if(i > 8){
							canvas.drawBitmap(normalTileScaled, boardX + i * cellSize *scaleX - animOffset, boardY + j * cellSize * scaleY, paint);						
						} else {
							canvas.drawBitmap(normalTileScaled, boardX + i * cellSize *scaleX + animOffset, boardY + j * cellSize * scaleY, paint);						
						}
					}
					if(board[i][j] > 0) { 
						if(i <= 8){
							// Icons are 48 units wide on a 50-unit cell and sit 1 unit in, centred
							// on the background tile.
							canvas.drawBitmap(scaledTiles[board[i][j]], boardX + i * cellSize * scaleX + (scaleX * 1) + animOffset, boardY + j * cellSize * scaleY + (scaleY * 1), paint);
						} else {
							canvas.drawBitmap(scaledTiles[board[i][j]], boardX + i * cellSize * scaleX + (scaleX * 1) - animOffset, boardY + j * cellSize * scaleY + (scaleY * 1), paint);
						}
					}
				}
			}
		}

		canvas.drawBitmap(levelLabel, 52 * scaleX, 0 * scaleY, paint);
		// Up to three digits are drawn left to right. Example: level 123 gives (123 - 3) / 10 % 10
		// = 2 for the middle digit and (123 - 23) / 100 % 10 = 1 for the first.
		if(level < 10) {
			// draw in ones
			canvas.drawBitmap(digitBitmaps[level % 10], 145 * scaleX, 9 * scaleY, paint);
		} else if(level >= 10 && level < 100) {
			// draw in tens
			canvas.drawBitmap(digitBitmaps[(level - (level % 10)) / 10 % 10], 145 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[level % 10], 171 * scaleX, 9 * scaleY, paint);
		} else if(level >= 100 && level < 1000) {
			// draw in hundreds
			canvas.drawBitmap(digitBitmaps[(level - (level % 100)) / 100 % 10], 145 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[(level - (level % 10)) / 10 % 10], 171 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[level % 10], 196 * scaleX, 9 * scaleY, paint);
		}
		
		canvas.drawBitmap(scoreLabel, 570 * scaleX, 0 * scaleY, paint);

		// Score resets every level and a full board is 60 pairs at 10 points, so it peaks at 600
		// and stays within these three branches. Example: 230 draws 2, 3 and 0.
		if(score < 10) {
			// draw in ones
			canvas.drawBitmap(digitBitmaps[score % 10], 660 * scaleX, 9 * scaleY, paint);
		} else if(score >= 10 && score < 100) {
			// draw in tens
			canvas.drawBitmap(digitBitmaps[(score - (score % 10)) / 10 % 10], 660 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[score % 10], 685 * scaleX, 9 * scaleY, paint);
		} else if(score >= 100 && score < 1000) {
			// draw in hundreds
			canvas.drawBitmap(digitBitmaps[(score - (score % 100)) / 100 % 10], 660 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[(score - (score % 10)) / 10 % 10], 685 * scaleX, 9 * scaleY, paint);
			canvas.drawBitmap(digitBitmaps[score % 10], 711 * scaleX, 9 * scaleY, paint);
		}
		
		// A found link stays on screen for several frames before the pair goes. Edge routes and
		// hints lose one step per frame and last 10 frames; inner links lose two, so 10 steps last
		// 5 frames.
		if(stepsLeft > 0) {
			if(showPath) {
				drawHint(canvas);
			} else if(pathType != -1) {
				drawPath(canvas);
			} else {
				// pathCount picks the shape from the finder that succeeded: 0 a direct bar, 1 two
				// legs meeting at the corner, 2 three legs through both turning cells.
				if(pathCount == 0) { // direct line
					drawLink(canvas, firstX, firstY, secondX, secondY); 
				} else if(pathCount == 1) { // line with one turn
					drawLink(canvas, firstX, firstY, pathX[0], pathY[0]);
					drawLink(canvas, secondX, secondY, pathX[0], pathY[0]);
				} else if(pathCount == 2) { // line with two turn
					drawLink(canvas, firstX, firstY, pathX[0], pathY[0]);
					drawLink(canvas, pathX[0], pathY[0], pathX[1], pathY[1]);
					drawLink(canvas, pathX[1], pathY[1], secondX, secondY);
				}
				stepsLeft--;
			}
			stepsLeft--;
		} else if(stepsLeft == 0) {
			// remove the matched pair
			lastPosX = firstX;
			lastPosY = firstY;
			lastNextX = secondX;
			lastNextY = secondY;
			board[lastPosX][lastPosY] = 0;
			board[lastNextX][lastNextY] = 0; 
			firstX = firstY = -1;
			secondX = secondY = -1;
			stepsLeft = -1;
			showPath = false;
			pathCount = -1;
			pathType = -1;
		}

		// The effect draws from scoreFrame 2 to 34 in seven bands, effect images 0 to 6, each five
		// frames long except the first, which has three. The images rise by scoreFrame pixels each
		// frame, at both removed cells and beside the score; at 35 it returns to 0 and nothing is
		// drawn.
		if(stepsLeft == -1 && scoreFrame != 0) {  
			scoreFrame++; // quyet dinh cho frame nao được vẽ
			
			if(scoreFrame < 5) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[0], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[0], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[0], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 5 && scoreFrame < 10) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[1], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[1], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[1], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 10 && scoreFrame < 15) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[2], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[2], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[2], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 15 && scoreFrame < 20) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[3], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[3], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[3], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 20 && scoreFrame < 25) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[4], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[4], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[4], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 25 && scoreFrame < 30) {
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[5], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[5], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[5], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 30 && scoreFrame < 35) { 
				canvas.drawBitmap(score5Image, boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score5Image, boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[6], boardX + lastPosX * cellSize * scaleX, boardY + lastPosY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[6], boardX + lastNextX * cellSize * scaleX, boardY + lastNextY * cellSize * scaleY - scoreFrame, paint);
				canvas.drawBitmap(score10Image, 660 * scaleX, 9 * scaleY - scoreFrame, paint);
				canvas.drawBitmap(effectBitmaps[6], 660 * scaleX, 9 * scaleY - scoreFrame, paint);
			} else if(scoreFrame >= 35) {
				scoreFrame = 0;
			}
		}
		
		// The empty timer goes down first and the full one over it through timerClip, so the
		// filled part shrinks from the right.
		canvas.drawBitmap(timerEmptyScaled, (int) (240.0f * scaleX), (int) (2.0f * scaleY), paint);
		canvas.drawBitmap(timerFullScaled, timerClip, timerBounds, paint);
		
		// A cleared board before time runs out is a win. From here on, levelWon is set,
		// while a loss is timeElapsed equal to timeTotal. This block runs on every frame of the
		// win screen, so the listener call is guarded by winReported, which initLevel resets.
		if(timeElapsed != timeTotal && countTiles() == 0) {
			// you won this level
			canvas.drawColor(Color.parseColor("#A6000000"));

			if(dialogSlide < 100) {
				dialogSlide += 2;
			}
			// The win block forces touch to 0 on every frame, so the clock freezes at its current
			// value, and closing the menu or pressing resume cannot restart play until the next
			// level or a new game.
			canvas.drawBitmap(winImage, 250 * screenWidth / 800, dialogSlide * screenHeight / 480, paint);
			touch = 0;
			levelWon = true;
			if(audioOn && bgMusic.isPlaying()){
				bgMusic.pause();
			}
			if(audioOn && !winMusic.isPlaying()) {
				winMusic.start();
			}
			if(connected && winReported == 0) {
			    scoreListener.onScore(score);
				winReported = 1;
			}
		}
		
		// Integer frame counts make these equalities fire exactly once, at frame 16000 / 3 = 5333
		// and 16000 * 2 / 3 = 10666. checkpoint moves from 0 to 1 to 2, so each listener call
		// happens once per level. Setting touch to 0 also stops the clock until play resumes.
		// scoreListener must be set before drawing while connected.
		if(connected && timeElapsed == timeTotal / 3 && checkpoint == 0) {
			touch = 0;
			scoreListener.onScore(score);
			checkpoint = 1;
		}
		if(connected && timeElapsed == timeTotal * 2 / 3 && checkpoint == 1) {
			touch = 0;
			scoreListener.onScore(score);
			checkpoint = 2;
		} 
		
		// A paused view shows the resume button in place of pause, at the same spot.
		if(touch == 1){
			canvas.drawBitmap(pauseButton, 750 * scaleX, 0 , paint);
		} else {
			// Both end screens draw their own dimming, so this layer is added only for a pause,
			// the menu or a checkpoint stop.
			if(timeElapsed != timeTotal && !levelWon){
				canvas.drawColor(Color.parseColor("#A6000000"));
			}
			canvas.drawBitmap(nextButton, 750 * scaleX, 0 , paint);
		}

		// Example at scale 1: after 4000 of 16000 frames the clip keeps 225 of the 300 units and
		// the bar ends at x 465.
		if(timeElapsed < timeTotal) {
			timerClip.right = (int) ((300 - 300 * (double) timeElapsed / timeTotal) * scaleX);
			timerBounds.right = (float) (scaleX * 240.0 + (300 - 300 * (double) timeElapsed / timeTotal) * scaleX);
			if(touch == 1){
				timeElapsed++;
			}
		} else {
			// The last checkpoint call fires when time runs out after both earlier ones; checkpoint
			// returns to 0 for the next level.
			if(checkpoint == 2) {
				touch = 0;
				scoreListener.onScore(score);
				checkpoint = 0;
			}
			
			// This branch is the lose screen and repeats every frame once time is up; touch is
			// forced to 0 each time, so only replay or new game, which reset timeElapsed, restart
			// play.
			if(audioOn && bgMusic.isPlaying()) {
				bgMusic.pause();
			}
			if(audioOn && !loseMusic.isPlaying()) {
				loseMusic.start();
			}

			if(dialogSlide < 100) {
				dialogSlide += 2;
			}

			canvas.drawColor(Color.parseColor("#A6000000"));
			canvas.drawBitmap(loseImageScaled, 250 * scaleX, dialogSlide * scaleY, paint);
			// At dialogSlide 100 the replay button covers x 350 to 479 and y 250 to 300, the fixed
			// area onTouchEvent tests; that test does not wait for the slide to finish.
			canvas.drawBitmap(replayButton, 350 * scaleX, (dialogSlide + 150) * scaleY, paint);
			touch = 0;
		}

		// Each item moves a few units a frame toward its resting spot: new game down to y 100,
		// save right to x 170, top best left to x 450, about up to y 300. onTouchEvent tests the
		// resting spots, so an item mid-slide is tapped where it will stop.
		if(menuOpen == 1){
			canvas.drawColor(Color.parseColor("#A6000000"));
			if(newGameY < 100){
				newGameY += 5;
			}
			if(saveX < 170){
				saveX += 10;
			}
			if(topX > 450){
				topX -= 10;
			}
			if(aboutY > 300){
				aboutY -= 5;
			}
			canvas.drawBitmap(newGameButton, 340 * scaleX, newGameY * scaleY , paint);
			canvas.drawBitmap(saveButton, saveX * scaleX, 200 * scaleY , paint);
			canvas.drawBitmap(topButton, topX * scaleX,  200 * scaleY, paint);
			canvas.drawBitmap(aboutButton, 340 * scaleX, aboutY * scaleY , paint);
			if(audioOn) {
				canvas.drawBitmap(soundOnButton, 700 * scaleX, 100 * scaleY , paint);
			} else {
				canvas.drawBitmap(soundOffButton, 700 * scaleX, 100 * scaleY , paint);
			}
		}
		// Drawn last so the menu button stays visible above every overlay.
		canvas.drawBitmap(menuButton, 0, 0 , paint);
	
	    // Schedules the next frame; without it the clock and all animations would stop.
	    invalidate();
		super.onDraw(canvas);
	}
	
	/**
	 * Draws one straight bar between two cell centres, 6 units thick from 22 to 28 units into the
	 * cells, from the nearer cell to the farther; cells on neither the same row nor the same
	 * column draw nothing.
	 */
	public void drawLink (Canvas canvas, int startX, int startY, int endX, int endY) {
		if(startX == endX) {
			if(startY > endY) {
				canvas.drawRect(boardX + startX * cellSize * scaleX + (22 * scaleX), boardY + endY * cellSize * scaleY + (22 * scaleY), boardX + startX * cellSize * scaleX + (28 * scaleX), boardY + startY * cellSize * scaleY + (28 * scaleY), paint);
			} else {
				canvas.drawRect(boardX + startX * cellSize * scaleX + (22 * scaleX), boardY + startY * cellSize * scaleY + (22 * scaleY), boardX + startX * cellSize * scaleX + (28 * scaleX), boardY + endY * cellSize * scaleY + (28 * scaleY), paint);
			}
		} else if(startY == endY) {
			if(startX > endX) {
				canvas.drawRect(boardX + endX * cellSize * scaleX + 22 * scaleX, boardY + startY * cellSize * scaleY + 22 * scaleY, boardX + startX * cellSize * scaleX + 28 * scaleX, boardY + startY * cellSize * scaleY + 28 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + startX * cellSize * scaleX + 22 * scaleX, boardY + startY * cellSize * scaleY + 22 * scaleY, boardX + endX * cellSize * scaleX + 28 * scaleX, boardY + startY * cellSize * scaleY + 28 * scaleY, paint);
			}
		}
	}
	
	/**
	 * Every event goes to the gesture detector for flings, but buttons and tiles react only to
	 * ACTION_DOWN. One tap can pass several checks in this order: replay, next level, menu items,
	 * menu button, pause, then the board. Returning true keeps the later events of the gesture
	 * coming, which the fling detector needs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		 
		if(event.getAction() == MotionEvent.ACTION_DOWN) {

			// With no loaded interstitial the same level restarts at once; with a loaded one only
			// the ad is shown here, and nothing is reset in this method.
			if(timeElapsed == timeTotal && event.getX() >=  350 * screenWidth / 800 && event.getX() <= 479 * screenWidth / 800 && event.getY() >= 250 * screenHeight / 480 && event.getY() <= 300 * screenHeight / 480) {
				// touch on replay button after losing
				if(MainActivity.interstitialAd != null){
					MainActivity.interstitialAd.setAdListener(new GameAdListener(this));
				}
				if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
					if(loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					MainActivity.adShowing = true;
					MainActivity.interstitialAd.show();
				} else {
					if(MainActivity.interstitialAd != null) {
						MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
					}
					if(loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					if(audioOn && !bgMusic.isPlaying()){
						bgMusic.start();
					} 
					// Levels 0 to 2 use 12 types, 3 to 5 use 15 and 6 to 9 use 30; from level 10
					// on the current count is kept.
					if(level < 3) {
						number = 12;
					} else if (level >= 3 && level < 6) {
						number = 15;
					} else if (level >= 6 && level < 10) {
						number = 30;
					}

					initLevel();
					
			        touch = 1;
			        dialogSlide = 0;
				}
			}
			
			// The next-level area, x 365 to 470 and y 290 to 325, falls inside the lower part of
			// the settled win banner, which covers x 250 to 563 and y 100 to 332.
			if(levelWon && event.getX() >=  365 * screenWidth / 800 && event.getX() <= 470 * screenWidth / 800 && event.getY() >= 290 * screenHeight / 480 && event.getY() <= 325 * screenHeight / 480) {
				// touch on next level button after winning
				if(MainActivity.interstitialAd != null){
					MainActivity.interstitialAd.setAdListener(new ScoreAdListener(this));
				} 
				if (MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
					MainActivity.adShowing = true;
					if(winMusic.isPlaying()) {
						winMusic.pause();
					}
					MainActivity.interstitialAd.show();
				} else {
					if(MainActivity.interstitialAd != null) {
						MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
					}
					if(winMusic.isPlaying()) {
						winMusic.pause();
					}
					if(audioOn && !bgMusic.isPlaying()){
						bgMusic.start();
					}
					// The level advances before the type count is chosen, so finishing level 2
					// starts level 3 with 15 types.
					level += 1;
					if(level < 3) {
						number = 12;
					} else if (level >= 3 && level < 6) {
						number = 15;
					} else if (level >= 6 && level < 10) {
						number = 30;
					}

					initLevel();
					
			        touch = 1;
			        dialogSlide = 0;
				}
			}
			
			if(menuOpen == 1) {		
				// Turning sound on restarts only the track that fits the current state: background
				// music during play, win music after a win, lose music once time is up.
				if(event.getX() >= 700 * screenWidth / 800 && event.getX() <= 765 * screenWidth / 800 && event.getY() >= 100 * screenHeight / 480 && event.getY() < 164 * screenHeight / 480) {
					// click on sound button
					if(audioOn){
						bgMusic.pause();
						winMusic.pause();
						loseMusic.pause();
						audioOn = false;
					} else { // case audioOn == false
						if(!levelWon && timeElapsed != timeTotal && !bgMusic.isPlaying()) {
							bgMusic.start();
						}
						if(levelWon && !winMusic.isPlaying()) {
							winMusic.start();
						}
						if(timeElapsed == timeTotal && !loseMusic.isPlaying()) {
							loseMusic.start();
						}
						audioOn = true;
					}
				}
				
				if(event.getX() >= 340 * screenWidth / 800 && event.getX() <= 500 * screenWidth / 800 && event.getY() >= 100 * screenHeight / 480 && event.getY() < 160 * screenHeight / 480) {
					// click on new game button: level 0's 12 types, and the music and the end
					// banner as after replay
					number = 12;
					// touch goes back to 1 and menuOpen to 0 here because opening the menu had
					// stopped play.
					initLevel();
					score = level = 0;
					firstX = firstY = -1;
					secondX = secondY = -1;
					touch = 1;
		            timeElapsed = 0;
					menuOpen = 0;
					dialogSlide = 0;
					if(winMusic.isPlaying()) {
						winMusic.pause();
					}
					if(loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					if(audioOn && !bgMusic.isPlaying()){
						bgMusic.start();
					}
				}
				// touch stays 0 from opening the menu, and the dialog buttons set it back to 1.
				// The name dialog appears while fewer than ten entries exist or the current level
				// beats the tenth stored level; otherwise, or with a score of 0, infoDialog shows
				// instead.
				if(event.getX() >= 170 * screenWidth / 800 && event.getX() <= 370 * screenWidth / 800 && event.getY() >= 200 * screenHeight / 480 && event.getY() < 260 * screenHeight / 480) {
					// click on save button
					menuOpen = 0;
					if(getScore() != 0){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
						if(!(prefs.getInt("number_has", 1) >= 10) || prefs.getInt("data_score10", 0) < this.getLevel()) {
							saveScoreDialog.show();
							saveScoreDialog.getWindow().setLayout((int) (400 * scaleX), (int) (300 * scaleY));
						} else {
							infoDialog.show();
							infoDialog.getWindow().setLayout((int) (400 * scaleX), (int) (300 * scaleY));
						}
					} else {
						infoDialog.show();
						infoDialog.getWindow().setLayout((int) (400 * scaleX), (int) (300 * scaleY));
					}
				}
				// Reads up to ten numbered name and level pairs; a missing slot returns the
				// default name "No data" and is skipped. DismissListener resumes play when the
				// dialog closes.
				if(event.getX() >= 450 * screenWidth / 800 && event.getX() <= 670 * screenWidth / 800 && event.getY() >= 200 * screenHeight / 480 && event.getY() < 260 * screenHeight / 480) {
					// click on top button, should show dialog with top users score
					List<String> list = new ArrayList<String>();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					for(int i = 1; i <= 10; i++) {
						String myName = prefs.getString("data_name" + i, "No data");
						int myLevel = prefs.getInt("data_score" + i, 0);
						if(!myName.equals("No data")) {
							list.add(i + ". " + myName + " has " + myLevel + " levels");
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
			    	LayoutInflater li = LayoutInflater.from(getContext());
                    final View view = li.inflate(R.layout.item_customview, null);
			    	builder.setIcon(R.drawable.score_high);
			    	builder.setView(view);
			    	builder.setTitle("Top 10");
			    	final ListView listView = view.findViewById(R.id.listView1);
			    	final ColorTextAdapter adapter = new ColorTextAdapter(this, getContext(), android.R.layout.simple_list_item_1, list);
			    	listView.setDivider(null);
			    	listView.setAdapter(adapter);
			    	builder.show().setOnDismissListener(new DismissListener());
					menuOpen = 0;
				}
				// touch is left at 0 from opening the menu while this dialog is up.
				if(event.getX() >= 340 * screenWidth / 800 && event.getX() <= 470 * screenWidth / 800 && event.getY() >= 300 * screenHeight / 480 && event.getY() < 360 * screenHeight / 480) {
					// click on about button
					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					LayoutInflater inflater = LayoutInflater.from(themedContext);
		        	final View viewDialog = inflater.inflate(R.layout.dialog_about_us, null);
		        	builder.setView(viewDialog);
		        	TextView tvVersion = viewDialog.findViewById(R.id.tv_version);
		        	tvVersion.setText("Version: 1.0.8");
		        	final SmileRating smileRating = viewDialog.findViewById(R.id.smile_rating);
		        	final TextView textView = viewDialog.findViewById(R.id.tv_msg_rate);
					if(MainActivity.rateAppPreferences != null && !MainActivity.rateAppPreferences.getBoolean("IS_RATE", false)) {
	        			smileRating.setVisibility(VISIBLE);
			        	textView.setVisibility(VISIBLE);
	        		} else {
			        	smileRating.setVisibility(GONE);
			        	textView.setVisibility(GONE);
	        		}
		        	builder.setNegativeButton("Close", new DialogResumeListener(this));
					final AlertDialog aboutDialog = builder.create();
				    aboutDialog.show();

		        	smileRating.setOnSmileySelectionListener(new RateDialogListener(this, aboutDialog));
					menuOpen = 0;
				}
			}
			
			// Opening puts the four items back at their off-screen start positions so they slide
			// in again, and stops play; closing resumes it, though an end screen sets touch back
			// to 0 on its next frame.
			if(event.getX() >= 0 * screenWidth / 800 && event.getX() <= 50 * screenWidth / 800 && event.getY() >= 0 * screenHeight / 480 && event.getY() < 50 * screenHeight / 480) {
				// touch on menu button
				if(menuOpen == 0) {
					menuOpen = 1;
					newGameY = saveX = 0;
					topX = 800;
					aboutY = 480;
					touch = 0;
				} else {
					menuOpen = 0;
					touch = 1;
				}
			}
			
			// Checked only while the menu is closed. Resuming restarts just the track for the
			// current state; pausing stops background music plus the win or lose track.
			if(menuOpen == 0 && event.getX() >= 750 * screenWidth / 800 && event.getX() <= 800 * screenWidth / 800 && event.getY() >= 0 && event.getY() <= 50 * screenHeight / 480) {
				// touch on pause button
				if(touch == 0) {
					if(audioOn) {
						if(!levelWon && timeElapsed != timeTotal){
							bgMusic.start();
						}
						if(levelWon){
							winMusic.start();
						} else if(timeElapsed == timeTotal) {
							loseMusic.start();
						}
					}
					touch = 1;
				} else {
					touch = 0;
					if(audioOn){
						bgMusic.pause();
						if(levelWon){
							winMusic.pause();
						} else if(timeElapsed == timeTotal) {
							loseMusic.pause();
						}
					}
				}
			}
			// Maps the tap to a cell by truncation. Example at scale 1, with boardX 25 and boardY
			// 70: a tap at (130, 180) gives column 105 / 50 = 2 and row 110 / 50 = 2. The explicit
			// checks against boardX and boardY below are needed because a tap at x 10 gives -0.3,
			// which truncates to column 0.
			int i = (int) (((event.getX()) - boardX) / (cellSize * scaleX));
			int j = (int) (((event.getY()) - boardY) / (cellSize * scaleY));
			
			// touch must be 1, so taps are ignored while paused, on an end screen, or with the
			// menu open. animOffset must be 0, so taps wait until the slide-in ends, and stepsLeft
			// below 0, so a matched pair keeps its cells until it is removed.
			if(animOffset == 0 && event.getX() >= boardX && event.getY() >= boardY && i >= 0 && i < columns && j >= 0 && j < rows && board[i][j] > 0 && touch == 1 && stepsLeft < 0) {
				// Selection is a sliding pair: the first tap fills first, the next different cell
				// fills second and is tested, and any later third cell moves second into first
				// before testing again. Tapping an already selected cell does nothing.
				if(firstX == -1) { 
					firstX = i;
					firstY = j;
				} else if (secondX == -1 && (firstX != i || firstY != j) ) { 
					secondX = i;
					secondY = j;
					
					// The tiles must share a type. The four finders are tried cheapest first and
					// short-circuit, so only the first success leaves its route in pathCount or
					// pathType. A match scores 10, starts the 10-step link animation and queues
					// the score effect; a failed test leaves both cells selected.
					if(board[firstX][firstY] == board[secondX][secondY]) {
						if(isStraightClear(board, firstX, firstY, secondX, secondY) || findCornerPath(board, firstX, firstY, secondX, secondY) || findTurnPath(board, firstX, firstY, secondX, secondY) || canConnectPath(board, firstX, firstY, secondX, secondY)) {
							if(audioOn){
								soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
							}
							score += 10;
							stepsLeft = 10;
							scoreFrame = 1;
						}
					}
				} else if(firstX == i && firstY == j || secondX == i && secondY == j)  {
					// ignore the same point touch twice
				} else {
					// Example: with (1,1) and (4,2) selected, a tap on (6,3) makes (4,2) the first
					// cell and tests it against (6,3).
					firstX = secondX;
					firstY = secondY;
					secondX = i;
					secondY = j;
					
					if(board[firstX][firstY] == board[secondX][secondY]) {
						if(isStraightClear(board, firstX, firstY, secondX, secondY) || findCornerPath(board, firstX, firstY, secondX, secondY) || findTurnPath(board, firstX, firstY, secondX, secondY) || canConnectPath(board, firstX, firstY, secondX, secondY)) {
							if(audioOn){
								soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
							}
							score += 10;
							stepsLeft = 10;
							scoreFrame = 1;
						}
					}
				}
			}			
		}
		   
	    return true; 
	}
	
	/**
	 * Turns a long, mostly straight fling into one slide of the board: more than 100 units along
	 * the main axis and under 100 across it, except a downward fling, which allows up to 200
	 * across. After a slide the selection is cleared, since the selected cells may now hold other
	 * tiles.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			// A matched pair still waiting for removal keeps the board still.
			if(stepsLeft >= 0) {
				return false;
			}
			float xValueInitial = e1.getX(); // x tọa độ bắt dầu
			float yValueInitial =  e1.getY();
			float xValueEnd =  e2.getX();
			float yValueEnd = e2.getY();
			float xMargin = Math.abs(xValueInitial - xValueEnd);
			float yMargin = Math.abs(yValueInitial - yValueEnd);
			if(touch == 1 && xValueInitial > xValueEnd && xMargin > 100 * scaleX && yMargin < 100 * scaleY){ // gục sang bên trái
				slideLeft();
			} else if(touch == 1 && xValueInitial < xValueEnd && xMargin > 100 * scaleX && yMargin < 100 * scaleY) { // gục sang bên phải
				slideRight();
			} else if(touch == 1 && yValueInitial > yValueEnd && yMargin > 100 * scaleY && xMargin < 100 * scaleX) { // gục trên lên
				slideUp();
			} else if(touch == 1 && yValueInitial < yValueEnd && yMargin > 100 * scaleY && xMargin < 200 * scaleX) { // gục xuống  dưới
				slideDown();
			} else {
				return false;
			}
			firstX = firstY = -1;
			secondX = secondY = -1;
			return true;
		}
	}

	/**
	 * Closes the name dialog without saving and resumes play.
	 */
	class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			saveScoreDialog.dismiss();
			touch = 1;
		}
	}

	/**
	 * Closes the dialog shown when nothing can be saved and resumes play.
	 */
	class OkListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			infoDialog.dismiss();
			touch = 1;
		}
	}
	
	/**
	 * Adds the typed name and current level to the table kept under number_has, data_nameN and
	 * data_scoreN, with N from 1. It reads the stored entries, appends the new one, sorts by level
	 * descending and writes back: with fewer than ten stored it writes them all and raises the
	 * count, with exactly ten it writes the top ten so the lowest drops out. An empty name saves
	 * nothing, but the dialog still closes and play resumes.
	 */
	class SaveScoreListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(!nameInput.getText().toString().equals("")) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				int storedCount = prefs.getInt("number_has", 0);
				String[] names = new String[storedCount + 1];
				int[] levels = new int[storedCount + 1];
				for(int i = 1; i <= storedCount; i++) {
					names[i - 1] = prefs.getString("data_name" + i, "No data");
					levels[i - 1] = prefs.getInt("data_score" + i, 0);
				}
				names[storedCount] = nameInput.getText().toString();
				levels[storedCount] = getLevel();

				// Exchange sort over all storedCount + 1 entries; the strict less-than keeps an
				// older entry ahead of a new one with an equal level. Example: stored 5 and 3 plus
				// a new 4 give 5, 3, 4, and the pass at k 1 swaps them into 5, 4, 3.
				for (int k = 0; k < storedCount; k++) {
					for (int l = k + 1; l < storedCount + 1; l++) {
						if (levels[k] < levels[l]) {
							int tempLevel = levels[k];
							String tempName = names[k];
							levels[k] = levels[l];
							names[k] = names[l];
							levels[l] = tempLevel;
							names[l] = tempName;
						}
					}
				}
				SharedPreferences.Editor editor = prefs.edit();
				if(storedCount == 10) {
					for(int i = 1; i <= storedCount; i++) {
						editor.putInt("data_score" + i, levels[i - 1]);
						editor.putString("data_name" + i, names[i - 1]);
					}					
				} else if(storedCount < 10) {
					editor.putInt("number_has", storedCount + 1);
					for(int i = 1; i <= storedCount + 1; i++) {
						editor.putInt("data_score" + i, levels[i - 1]);
						editor.putString("data_name" + i, names[i - 1]);
					}
				}
				// commit writes to storage before returning, so the top-ten list reads the new
				// entries right away.
				editor.commit(); 				
			}
			saveScoreDialog.dismiss();
			touch = 1;
		}
	}
	
	/**
	 * Resumes play when the top-ten dialog closes by any means, including the back key or a tap
	 * outside it.
	 */
	class DismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) { 
			touch = 1;
		}
	}

}
