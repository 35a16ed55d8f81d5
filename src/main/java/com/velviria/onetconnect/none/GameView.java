/*
 * Runs a timed tile-matching board on a 15 by 8 grid. The player taps two cells holding the same
 * piece value, and the pair is removed when empty cells join them by a path with at most two
 * bends, or by one running past a board edge. onDraw keeps redrawing itself through invalidate, so
 * the timer, the slide-in, the path flash, the score effect and the banners each advance one step
 * per frame. onTouchEvent maps taps to scaled button rectangles or to board cells, and flings
 * shift tiles one step. Both share board, the two selections, touchState and menuOpen.
 */
package com.velviria.onetconnect.none;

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
 * All layout uses an 800 by 480 design space. Drawing multiplies design values by scaleX and
 * scaleY as floats, while hit tests compare touch points with screenWidth*n/800 and
 * screenHeight*n/480 in integer arithmetic, so both follow the same screen scale.
 */
public class GameView extends View {
	/**
	 * Grid width. board is indexed board[x][y] with x a column 0..14; slideLeft, slideRight and
	 * drawPath use the literal 14 for the last column, so they must change together with this
	 * value.
	 */
	private final int columnCount = 15;
	/**
	 * Grid height; y is a row 0..7. slideUp, slideDown, drawPath and drawHighlight use the literal
	 * 7 for the last row.
	 */
	private final int rowCount = 8;
	/**
	 * Count of distinct piece kinds dealt by shuffleBoard, so cell values run 1..number. Replay
	 * and next level set it to 12, 15 or 30 from the level.
	 */
	int number = 12;
	EditText nameInput;
	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new FlingHandler();
	boolean audio = false;
	private ContextThemeWrapper themeContext;
	private boolean online;
	/**
	 * Holds the short match sound that the constructor loads into soundIds[0] and that
	 * onTouchEvent plays when a pair connects.
	 */
	private SoundPool soundPool = new SoundPool(1, 3, 0);
	private final int soundIds[] = new int[1];
	private int screenHeight,screenWidth;
	/**
	 * Screen size divided by the 800 by 480 design size; every drawn coordinate and bitmap size is
	 * multiplied by these.
	 */
	private float scaleX, scaleY;
	private Paint paint;
	private boolean showHint = false;
	/**
	 * Left edge, in design units, of the top-best menu button while it slides in. The menu toggle
	 * sets it to 800, and onDraw lowers it by 10 per frame to 450.
	 */
	private int topBestX;
	private Bitmap loseRaw, loseBitmap;
	private Bitmap winnerBitmap, replayBitmap, replayRaw;
	private Bitmap normalSquare, pressSquare;
	private ScoreListener scoreListener;
	private Bitmap[] rawPieceBitmaps;
	private Bitmap[] pieceBitmaps;
	private Random random;

	// giá trị tạo sẵn ảnh phần vẽ
	private Bitmap backgroundBitmaps[];
	private Integer[] backgroundIds = { R.drawable.background };
	/**
	 * newGameY and saveX are sliding menu positions in design units: newGameY grows by 5 to 100
	 * and saveX by 10 to 170 after the menu opens. backgroundIndex selects from backgroundBitmaps,
	 * which has one entry, and every assignment sets it to 0.
	 */
	private int backgroundIndex = 0, newGameY = 0,saveX=0;
	/**
	 * Copies of the removed pair's cells, taken when the pair is cleared, so the score effect can
	 * still be drawn after the selection fields are reset to -1.
	 */
	private int savedPX, savedPY, savedNX, savedNY;

	private Bitmap newGameBitmap, savePointBitmap, topBestBitmap, aboutBitmap, soundOnBitmap,
			soundOffBitmap;
	/**
	 * Top edge of the about button while it slides. It starts at 480 when the menu opens and drops
	 * by 5 per frame to 300.
	 */
	private int aboutY = 0;
	private boolean animating = false;
	private int resetCounter = 0;
	private int[][] snapshotBoard = new int[columnCount][rowCount];
	/**
	 * Board edge used by an outside path, set only by findConnection: 0 top, 1 bottom, 2 left, 3
	 * right, and -1 for a path inside the board. onDraw draws with drawPath whenever it is not -1.
	 */
	private int pathType = -1;
	/**
	 * 1 while the pop-up menu is shown, 0 otherwise. The menu buttons react only at 1, and the
	 * pause button only at 0.
	 */
	private int menuOpen=0;

	private Bitmap normalCell, pressCell, menuBitmap;
	private Bitmap score5Bitmap;
	private Bitmap scoreBgBitmap;
	private Bitmap score10Bitmap, pauseBitmap, nextBitmap;

	/**
	 * Pixel position of cell (0,0). The constructor replaces these with 25*scaleX and 70*scaleY.
	 */
	private int boardX = 20, boardY;
	/**
	 * Top of the win or lose banner in design units. onDraw raises it by 2 per frame up to 100,
	 * and replay, next level and new game reset it to 0 so the banner slides in again.
	 */
	int dialogY;
	/**
	 * Second selected cell, or -1 when there is none. It is set only after firstX is set, and only
	 * to a different cell.
	 */
	private int secondY = -1;
	private int secondX = -1;
	/**
	 * Piece images for values 1..30. shuffleBoard decodes the first number entries, so number may
	 * not exceed 30.
	 */
	private int[] colorIds = {

	R.drawable.color1, R.drawable.color2, R.drawable.color3, R.drawable.color4,
			R.drawable.color5, R.drawable.color6, R.drawable.color7,
			R.drawable.color8, R.drawable.color9, R.drawable.color10,
			R.drawable.color11, R.drawable.color12, R.drawable.color13,
			R.drawable.color14, R.drawable.color15, R.drawable.color16,
			R.drawable.color17, R.drawable.color18, R.drawable.color19,
			R.drawable.color20, R.drawable.color21, R.drawable.color22,
			R.drawable.color23, R.drawable.color24, R.drawable.color25,
			R.drawable.color26, R.drawable.color27, R.drawable.color28,
			R.drawable.color29, R.drawable.color30

	};
	/**
	 * Source rectangle cut from the scaled timer foreground; its right edge shrinks as time
	 * passes.
	 */
	private Rect timerRect;
	/**
	 * Where the timer foreground lands on screen, starting at design x 240. onDraw moves its right
	 * edge left together with timerRect, so the bar shortens without stretching.
	 */
	private RectF timerBarRect;
	private Bitmap timerBgBitmap, timerFgBitmap, timerBgRaw, timerFgRaw;
	/**
	 * 1 while play runs and time counts. 0 while paused by the pause button, the menu, a dialog, a
	 * mid-game score report, a win or a time-out. Board taps and flings act only at 1.
	 */
	int touchState = 1;
	/**
	 * Receives the current score from onDraw at the one-third and two-thirds time marks, at
	 * time-out and once on a win, but only when online was true at construction.
	 */
	interface ScoreListener{
		 void reportScore(int score);
	}
	private int[] digitIds = { R.drawable.num0, R.drawable.num1,
			R.drawable.num2, R.drawable.num3, R.drawable.num4, R.drawable.num5,
			R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9 };
	/**
	 * Digit images indexed by digit value 0..9, used to draw the level and the score.
	 */
	private Bitmap digitBitmaps[] = new Bitmap[10];
	private Bitmap levelLabelBitmap;

	private int[] effectIds = { R.drawable.eff0, R.drawable.eff1,
			R.drawable.eff2, R.drawable.eff3, R.drawable.eff4, R.drawable.eff5,
			R.drawable.eff6, };
	/**
	 * Seven frames of the removal effect. onDraw shows frame k while effectFrame lies in 5k..5k+4.
	 */
	private Bitmap[] effectFrames = new Bitmap[7];
	/**
	 * First selected cell, or -1 when nothing is selected.
	 */
	private int firstX = -1, firstY = -1;
	/**
	 * 0 when no score effect runs. A match sets it to 1, and after the pair is removed onDraw
	 * counts it up once per frame, stopping at 35.
	 */
	private int effectFrame = 0;
	/**
	 * Pixel offset of the slide-in when a board is dealt. Columns 0..8 are drawn this far to the
	 * right and columns 9..14 this far to the left, and onDraw cuts it by 25 per frame down to 0.
	 * Board taps wait until it reaches 0.
	 */
	private float shakeOffset = 0;
	/**
	 * Piece value per cell, 0 for empty, indexed board[column][row].
	 */
	private int[][] board = new int[columnCount][rowCount];
	/**
	 * Records which time-mark reports have gone out: 0 none, 1 after one third, 2 after two
	 * thirds. Time-out sends a last report and sets it from 2 back to 0.
	 */
	int timeMilestone;
	/**
	 * Size of one cell in design units; with scaleX 1.5 a cell is 75 pixels wide.
	 */
	private float cellScale = 50;
	/**
	 * Frames counted while touchState is 1. The game is lost when this reaches timeLimit.
	 */
	private int timeElapsed;
	/**
	 * Time allowed, counted in drawn frames rather than milliseconds, since onDraw adds one per
	 * frame.
	 */
	private int timeLimit = 16000;
	/**
	 * -1 when no matched pair waits, positive while the pair's path is shown, and 0 on the frame
	 * that clears the pair from board.
	 */
	private int animCountdown = -1;
	/**
	 * Rises by 10 per matched pair; onDraw draws it only below 1000.
	 */
	private int score = 0;
	/**
	 * Corner cells of an inside path, in order from the first cell to the second. findOneTurnPath
	 * writes one corner and findExtendedPath writes two.
	 */
	private int pathXs[] = new int[2], pathYs[] = new int[2];

	/**
	 * Number of valid corners in pathXs and pathYs for the pending match. onDraw reads 0 as a
	 * straight line and 1 or 2 as bent paths, and sets it to -1 after removal.
	 */
	private int pathLength = 0;

	/**
	 * Current stage. Next level raises it and new game sets it to 0; it picks number and is the
	 * value stored in the top-ten list.
	 */
	int level = 0;

	private AlertDialog saveScoreDialog = null;
	private AlertDialog infoDialog = null;
	/**
	 * True once the board is emptied before time runs out. It selects the next-level tap area and
	 * which music plays.
	 */
	private boolean solved;
	/**
	 * Set to 1 after the win report, so the win branch, which runs every frame, reports only once
	 * per board.
	 */
	private int scoreSubmitted;

	CountDownTimer timer = null;
	boolean replayAdRetryArmed = true;
	boolean nextAdRetryArmed = true;
	/**
	 * Looping players for play, win and lose. Code pauses the ones that do not match the current
	 * state and starts the right one only when audio is true.
	 */
	MediaPlayer bgMusic;
	MediaPlayer winMusic;
	MediaPlayer loseMusic;

	/**
	 * Loads and scales every bitmap once from an 800x480 design. It also builds the two dialogs
	 * and the music players. Background music starts only if audioOn is true.
	 */
	public GameView(Context context, int number, Activity activity,
			boolean audioOn) {

		super(context);
		// Themed context used later for the top-ten and about dialogs.
		themeContext = new ContextThemeWrapper(context, R.style.AlertDialog);
		this.number = number;
		// gestureDetector for sliding blocks
		this.audio = audioOn;
		// onTouchEvent passes every touch to this detector first, so flings reach FlingHandler
		// before taps are handled.
		gestureDetector = new GestureDetector(gestureListener);
		// Kiểm tra kết nối
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Checked only here, so online keeps this value for the view's life and gates every score
		// report in onDraw.
		online = networkInfo != null && networkInfo.isConnectedOrConnecting();
		// Info dialog
		infoDialog = new AlertDialog.Builder(getContext()).create();
		LayoutInflater inflater = LayoutInflater.from(context);
		View info = inflater.inflate(R.layout.save_onet_connect1, null);
		infoDialog.setView(info, 0, 0, 0, 0);
		infoDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow1;
		Button cancel = info.findViewById(R.id.ok);
		// The info dialog's button closes it and resumes play through OkInfoClickListener.
		cancel.setOnClickListener(new OkInfoClickListener());
		// Save Score
		saveScoreDialog = new AlertDialog.Builder(getContext()).create();
		LayoutInflater inflater1 = LayoutInflater.from(context);
		View layout = inflater1.inflate(R.layout.save_onet_connect, null);
		nameInput = layout.findViewById(R.id.editText);
		Button cancelSave = layout.findViewById(R.id.cancel);
		Button saveScore = layout.findViewById(R.id.ok);
		saveScoreDialog.setView(layout, 0, 0, 0, 0);
		// Both save-dialog buttons dismiss it and set touchState back to 1, so opening it from the
		// menu leaves the game paused until one is pressed.
		cancelSave.setOnClickListener(new CancelSaveClickListener());
		saveScore.setOnClickListener(new SaveScoreClickListener());
		// random
		random = new Random();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Scale factors against the 800 by 480 design: a 1600 by 960 display gives 2.0 for both,
		// so the 300 by 60 timer becomes 600 by 120 pixels.
		scaleX = display.getWidth() / 800f;
		scaleY = display.getHeight() / 480f;
		// Hình ảnh tạo sẵn
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		timerBgRaw = BitmapFactory.decodeResource(getResources(),
				R.drawable.timer_black);
		timerBgBitmap = Bitmap.createScaledBitmap(timerBgRaw,
				(int) (300 * scaleX), (int) (60 * scaleY), false);
		timerFgRaw = BitmapFactory.decodeResource(getResources(),
				R.drawable.timer_during);
		timerFgBitmap = Bitmap.createScaledBitmap(timerFgRaw,
				(int) (300 * scaleX), (int) (60 * scaleY), false);
		// The source covers the whole scaled timer image; the destination spans design x 240..540
		// and y 2..62, where timerBgBitmap is drawn.
		timerRect = new Rect(0, 0, (int) (300 * scaleX), (int) (60 * scaleY));
		timerBarRect = new RectF((int) (240 * scaleX), (int) (2 * scaleY),
				(int) ((540 * scaleX)), (int) (62 * scaleY));
		// boardX and boardY place cell (0,0) at design (25,70); fifteen 50-unit cells end at x
		// 775.
		boardX = (int) (25 * scaleX);
		menuBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.menu);
		menuBitmap = Bitmap.createScaledBitmap(menuBitmap,
				(int) (50 * scaleX), (int) (50 * scaleY), false);
		pauseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause_game);
		pauseBitmap = Bitmap.createScaledBitmap(pauseBitmap,
				(int) (50 * scaleX), (int) (50 * scaleY), false);
		nextBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.next_continue_game);
		nextBitmap = Bitmap.createScaledBitmap(nextBitmap, (int) (50 * scaleX),
				(int) (50 * scaleY), false);
		backgroundBitmaps = new Bitmap[1];
		backgroundBitmaps[0] = BitmapFactory.decodeResource(getResources(), backgroundIds[0]);
		backgroundBitmaps[0] = Bitmap.createScaledBitmap(backgroundBitmaps[0], (int)(800*scaleX), (int)(480*scaleY), false);
		scoreBgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stage_score);
		scoreBgBitmap = Bitmap.createScaledBitmap(scoreBgBitmap,
				(int) (80 * scaleX), (int) (50 * scaleY), false);
		levelLabelBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lever);
		levelLabelBitmap = Bitmap.createScaledBitmap(levelLabelBitmap,
				(int) (80 * scaleX), (int) (50 * scaleY), false);
		effectFrames = new Bitmap[7];
		for (int i = 0; i < 7; i++) {
			effectFrames[i] = BitmapFactory
					.decodeResource(getResources(), effectIds[i]);
			effectFrames[i] = Bitmap.createScaledBitmap(effectFrames[i],
					(int) (68 * scaleX), (int) (68 * scaleY), false);
		}
		for (int i = 0; i < 10; i++) {
			digitBitmaps[i] = BitmapFactory.decodeResource(
					getResources(), digitIds[i]);
			digitBitmaps[i] = Bitmap.createScaledBitmap(digitBitmaps[i],
					(int) (24 * scaleX), (int) (37 * scaleY), false);
		}
		score5Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.score_5);
		score5Bitmap = Bitmap.createScaledBitmap(score5Bitmap,
				(int) (50 * scaleX), (int) (50 * scaleY), false);
		score10Bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.score_10);
		score10Bitmap = Bitmap.createScaledBitmap(score10Bitmap,
				(int) (82 * scaleX), (int) (60 * scaleY), false);
		boardY = (int) (70 * scaleY);
		normalSquare = BitmapFactory.decodeResource(getResources(),
				R.drawable.normal_sq);
		pressSquare = BitmapFactory.decodeResource(getResources(),
				R.drawable.press_sq);
		// Cell frames are cellScale units square. Piece images are 48 units and drawn 1 unit in,
		// which leaves a one-unit border.
		normalCell = Bitmap.createScaledBitmap(normalSquare,
				(int) (cellScale * scaleX), (int) (cellScale * scaleY), false);
		pressCell = Bitmap.createScaledBitmap(pressSquare,
				(int) (cellScale * scaleX), (int) (cellScale * scaleY), false);
		paint = new Paint();
		paint.setColor(Color.RED);
		// Integer math: a width of 1280 gives 26*1280/800 = 41.
		paint.setTextSize(26*screenWidth/800);
		// Must come after scaleX and scaleY are set, since it scales the piece images. It also
		// sets shakeOffset, so the first board slides in.
		shuffleBoard();
		// Chử
		winnerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.winner);
		// Banner sizes use integer screen math instead of scaleX and scaleY; a width of 1600 gives
		// 313*1600/800 = 626 pixels.
		winnerBitmap = Bitmap.createScaledBitmap(winnerBitmap, 313*screenWidth/800, 232*screenHeight/480,
				false);
		replayRaw = BitmapFactory.decodeResource(getResources(), R.drawable.replay);
		replayBitmap = Bitmap.createScaledBitmap(replayRaw,
				129*screenWidth/800, 50*screenHeight/480, false);
		loseRaw = BitmapFactory
				.decodeResource(getResources(), R.drawable.lose);
		loseBitmap = Bitmap.createScaledBitmap(loseRaw, 353*screenWidth/800,
				197*screenHeight/480, false);
		// Menu pop-up
		newGameBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_game);
		newGameBitmap = Bitmap.createScaledBitmap(newGameBitmap,
				(int) (160 * scaleX), (int) (60 * scaleY), false);
		savePointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.save_point);
		savePointBitmap = Bitmap.createScaledBitmap(savePointBitmap,
				(int) (200 * scaleX), (int) (60 * scaleY), false);
		topBestBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_best);
		topBestBitmap = Bitmap.createScaledBitmap(topBestBitmap,
				(int) (220 * scaleX), (int) (60 * scaleY), false);
		aboutBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.about_us);
		aboutBitmap = Bitmap.createScaledBitmap(aboutBitmap,
				(int) (130 * scaleX), (int) (60 * scaleY), false);
		soundOffBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_off);
		soundOffBitmap = Bitmap.createScaledBitmap(soundOffBitmap,
				(int) (65 * scaleX), (int) (64 * scaleY), false);
		soundOnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_on);
		soundOnBitmap = Bitmap.createScaledBitmap(soundOnBitmap,
				(int) (65 * scaleX), (int) (64 * scaleY), false);
		// Nhạc
		bgMusic = MediaPlayer.create(getContext(), R.raw.music_bg);
		// All three players loop, so the code switches between them by pausing and starting rather
		// than by letting a track finish.
		bgMusic.setLooping(true);
		winMusic = MediaPlayer.create(getContext(), R.raw.level_winner);
		winMusic.setLooping(true);
		loseMusic = MediaPlayer.create(getContext(), R.raw.level_lose);
		loseMusic.setLooping(true);
		soundIds[0] = soundPool.load(context, R.raw.match_oke, 1);
		if (audio) {
			bgMusic.start();
		}
	}

	/**
	 * Returns the raw piece value, 0 when empty. x must be a column 0..14 and y a row 0..7, or the
	 * array access throws.
	 */
	public int cellAt(int x, int y) {
		return board[x][y];
	}

	/**
	 * Moves tiles down by one sweep per column. Walking up from the bottom, each empty cell takes
	 * the tile above it, so a tile moves at most one row per call: rows 0..3 holding A, B, 0, 0
	 * become 0, A, B, 0. Longer gaps need more flings.
	 */
	public void slideDown() {
		for (int x = 0; x < columnCount; x++) {
			for (int y = 7; y > 0; y--) {
				if (board[x][y] != 0)
					continue;
				board[x][y] = board[x][y - 1];
				board[x][y - 1] = 0;
			}
		}
	}

	/**
	 * Draws a path that leaves the board at the edge chosen by pathType. Each bar is centred in
	 * its cell by the 22..28 band of a 50-unit cell; for a first cell in column 3 the vertical bar
	 * spans boardX + 172*scaleX to boardX + 178*scaleX.
	 */
	public void drawPath(Canvas canvas) {
		// Top edge: a bar runs from boardY - 11*scaleY, above the board, down to each cell's
		// centre, and a bar from boardY - 11 to boardY - 6 joins them.
		if (pathType == 0) {
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX + 22 * scaleX, -11*scaleY + boardY,
					boardX + firstX * cellScale * scaleX + 28 * scaleX,
					boardY + firstY * cellScale * scaleY + 22 * scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX + 22 * scaleX, -11*scaleY+boardY,
					boardX + secondX * cellScale * scaleX + 28 * scaleX,
					boardY + secondY * cellScale * scaleY + 22 * scaleY, paint);
			// The joining bar is drawn from the smaller column to the larger, so the rectangle's
			// left stays less than its right.
			if (firstX > secondX) {
				canvas.drawRect(
						boardX + secondX * cellScale * scaleX + 22 * scaleX, -11*scaleY+boardY,
						boardX + firstX * cellScale * scaleX  + 22 * scaleX, boardY-6*scaleY, paint);
			} else {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX + 22 * scaleX, -11*scaleY+boardY,
						boardX + secondX * cellScale * scaleX  + 22 * scaleX, boardY-6*scaleY, paint);
			}
		} else if (pathType == 1) {

			// Bottom edge: bars run from each cell's centre to 3 units below the last row (row 7
			// plus 53 units), and a 3-unit bar there joins them.
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX + 22 * scaleX, boardY + firstY * cellScale * scaleY + 22 * scaleY,
					boardX + firstX * cellScale * scaleX + 28 * scaleX,
					boardY+7*cellScale*scaleY + 53*scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX + 22 * scaleX, boardY + secondY * cellScale * scaleY + 22 * scaleY,
					boardX + secondX * cellScale * scaleX + 28 * scaleX,
					boardY+7*cellScale*scaleY + 53*scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(
						boardX + secondX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 53*scaleY,
						boardX + firstX * cellScale * scaleX + 28 * scaleX,
						boardY+7*cellScale*scaleY + 56*scaleY, paint);
			} else {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 53*scaleY,
						boardX + secondX * cellScale * scaleX + 28 * scaleX,
						boardY+7*cellScale*scaleY + 56*scaleY, paint);
			}
		} else if (pathType == 2) {
			// Left edge: bars run from 8 units left of the board to each cell's centre, and a
			// vertical bar at boardX - 8 .. boardX - 3 joins them.
			canvas.drawRect(
					boardX - 8 * scaleX, boardY
							+ firstY * cellScale * scaleY + 22 * scaleY,
					boardX + firstX * cellScale * scaleX + 22 * scaleX, boardY
							+ firstY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			canvas.drawRect(
					boardX - 8 * scaleX, boardY
							+ secondY * cellScale * scaleY + 22 * scaleY,
					boardX + secondX * cellScale * scaleX + 22 * scaleX, boardY
							+ secondY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);

			if (firstY > secondY) {
				canvas.drawRect(
						boardX - 8 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						boardX - 3 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						paint);
			} else {
				canvas.drawRect(
						boardX - 8 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						boardX - 3 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						paint);
			}
		} else if (pathType == 3) {
			// Right edge: bars run from each cell's centre to design x boardX + 755, which is 5
			// units past the right side of column 14, and a vertical bar from 755 to 760 joins
			// them.
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX + 22 * scaleX,
					boardY + firstY * cellScale * scaleY + 22 * scaleY,
					boardX + 14 * cellScale * scaleX + 55 * scaleX,
					boardY + firstY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX + 22 * scaleX,
					boardY + secondY * cellScale * scaleY + 22 * scaleY,
					boardX + 14 * cellScale * scaleX + 55 * scaleX,
					boardY + secondY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			if (firstY > secondY) {
				canvas.drawRect(
						boardX + 14 * cellScale * scaleX + 55 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						boardX + 14 * cellScale * scaleX + 60 * scaleX,
						boardY + firstY * cellScale * scaleY + 10 * scaleY
								+ 22 * scaleY, paint);
			} else {
				canvas.drawRect(
						boardX + 14 * cellScale * scaleX + 55 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						boardX + 14 * cellScale * scaleX + 60 * scaleX,
						boardY + secondY * cellScale * scaleY + 10 * scaleY
								+ 22 * scaleY, paint);
			}
		}
	}

	/**
	 * Draws one straight bar between the centres of two cells in the same column or row, starting
	 * from the smaller coordinate. The bar runs from 22 units into the nearer cell to 28 units
	 * into the farther one, so it is 6 units thick. If the cells share neither a column nor a row,
	 * nothing is drawn.
	 */
	public void drawSegment(Canvas canvas, int x1, int y1, int x2, int y2) {
		if (x1 == x2) {
			if (y1 > y2) {
				canvas.drawRect(boardX + x1 * cellScale * scaleX + 22
						* scaleX, 22 * scaleY + boardY
						+ y2 * cellScale * scaleY, boardX + x1 * cellScale
						* scaleX + 28 * scaleX, boardY + y1 * cellScale
						* scaleY + 28 * scaleY, paint);
			} else {
				canvas.drawRect(22 * scaleX + boardX + x1
						* cellScale * scaleX, 22 * scaleY + boardY
						+ y1 * cellScale * scaleY, boardX + x1 * cellScale
						* scaleX + 28 * scaleX, boardY + y2
						* cellScale * scaleY + 28 * scaleY, paint);
			}
		} else if (y1 == y2) {
			if (x1 > x2) {
				canvas.drawRect(boardX + x2 * cellScale * scaleX +22 * scaleX,
						22* scaleY + (boardY + y1 * cellScale
								* scaleY), boardX + x1 * cellScale
								* scaleX + 28 * scaleX, boardY + y1
								* cellScale * scaleY + 28 * scaleY, paint);
			} else {
				canvas.drawRect(boardX + x1 * cellScale * scaleX +22 * scaleX,
						22* scaleY + (boardY + y1 * cellScale
								* scaleY), boardX + x2 * cellScale
								* scaleX + 28 * scaleX, boardY + y1
								* cellScale * scaleY + 28 * scaleY, paint);
			}
		}
	}

	/**
	 * Restores a saved game. The board is copied cell by cell into the view's own array. The
	 * timer rectangles set here are recomputed by the next onDraw while time remains.
	 */
	public void loadLevel(int newboard[][], int newscore, int newLevel,
			int newcurrentTime, int number, int currentX, int currentY,
			int nextX, int nextY, int countdown) {
		// Selection, time and score are restored, but touchState, animCountdown, pathType and
		// shakeOffset keep their current values.
		this.score = newscore;
		backgroundIndex = 0;
		this.level = newLevel;
		this.timeElapsed = newcurrentTime;
		this.number = number;
		this.firstX = currentX;
		this.firstY = currentY;
		this.secondX = nextX;
		this.secondY = nextY;
		this.animating = false;
		// newboard must be at least 15 by 8.
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				board[x][y] = newboard[x][y];
			}
		}
		timerRect.right = (int) ((0.0 - 0.0 * timeElapsed / timeLimit) * scaleX);
		timerBarRect.right = (float) (scaleX * 0.0 + (0.0 - 0.0 * timeElapsed / timeLimit) * scaleX);
		this.invalidate();

	}

	/**
	 * True when the two cells share a column or row and every cell strictly between them is 0. The
	 * endpoints are not checked, so the two selected tiles do not block themselves, and cells next
	 * to each other pass at once. On success pathLength is set to 0, so onDraw draws one segment.
	 * Example: (2,4) and (6,4) pass only if columns 3, 4 and 5 of row 4 are empty.
	 */
	public boolean isStraightClear(int[][] b, int x1, int y1, int x2, int y2) {
		if (x1 != x2 && y1 != y2)
			return false;
		if (x1 == x2) {
			if (y1 < y2) {
				for (int y = y1 + 1; y < y2; y++)
					if (b[x1][y] != 0)
						return false;
			} else {
				for (int y = y2 + 1; y < y1; y++)
					if (b[x1][y] != 0)
						return false;
			}
		}
		if (y1 == y2) {
			if (x1 < x2) {
				for (int x = x1 + 1; x < x2; x++)
					if (b[x][y1] != 0)
						return false;
			} else {
				for (int x = x2 + 1; x < x1; x++)
					if (b[x][y1] != 0)
						return false;
			}
		}
		pathLength = 0;
		return true;
	}

	/**
	 * Counts cells holding a piece; onDraw treats a count of 0 as a cleared board.
	 */
	public int countRemaining() {
		int c = 0;
		for (int i = 0; i < columnCount; i++) {
			for (int j = 0; j < rowCount; j++) {
				if (board[i][j] != 0) {
					c++;
				}
			}
		}
		return c;
	}

	/**
	 * Draws an edge-side bracket for a pair when both cells lie in column 0, column 14, row 0 or
	 * row 7, tested in that order. A pair that shares none of these edges draws nothing. onDraw
	 * calls it instead of the path while showHint is true.
	 */
	public void drawHighlight(Canvas canvas) {
		if (firstX == 0 && secondX == 0) {
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX - 8 * scaleX, boardY
							+ firstY * cellScale * scaleY + 22 * scaleY,
					boardX + firstX * cellScale * scaleX + 25 * scaleX, boardY
							+ firstY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX - 8 * scaleX, boardY
							+ secondY * cellScale * scaleY + 22 * scaleY,
					boardX + secondX * cellScale * scaleX + 25 * scaleX, boardY
							+ secondY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			if (firstY > secondY) {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX - 8 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						boardX + firstX * cellScale * scaleX - 3 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						paint);
			} else {
				canvas.drawRect(
						boardX + secondX * cellScale * scaleX - 8 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						boardX + secondX * cellScale * scaleX - 3 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						paint);
			}
		} else if (firstX == 14 && secondX == 14) {
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX + 22 * scaleX,
					boardY + firstY * cellScale * scaleY + 22 * scaleY,
					boardX + firstX * cellScale * scaleX + 55 * scaleX,
					boardY + firstY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX + 22 * scaleX,
					boardY + secondY * cellScale * scaleY + 22 * scaleY,
					boardX + secondX * cellScale * scaleX + 55 * scaleX,
					boardY + secondY * cellScale * scaleY + 10 * scaleY
							+ 22 * scaleY, paint);
			if (firstY > secondY) {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX + 55 * scaleX,
						boardY + secondY * cellScale * scaleY + 22 * scaleY,
						boardX + firstX * cellScale * scaleX + 60 * scaleX,
						boardY + firstY * cellScale * scaleY + 10 * scaleY
								+ 22 * scaleY, paint);
			} else {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX + 55 * scaleX,
						boardY + firstY * cellScale * scaleY + 22 * scaleY,
						boardX + firstX * cellScale * scaleX + 60 * scaleX,
						boardY + secondY * cellScale * scaleY + 10 * scaleY
								+ 22 * scaleY, paint);
			}
		} else if (firstY == 0 && secondY == 0) {
			canvas.drawRect(boardX + firstX * cellScale * scaleX + 22
					* scaleX, -11*scaleY+boardY,
					boardX + firstX * cellScale * scaleX + 28 * scaleX,
					boardY+22*scaleY, paint);
			canvas.drawRect(boardX + secondX * cellScale * scaleX + 22
					* scaleX,-11*scaleY+boardY,
					boardX + secondX * cellScale * scaleX + 28 * scaleX,
					boardY+22*scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(boardX + secondX * cellScale * scaleX + 22
						* scaleX, -11*scaleY+boardY,
						boardX + firstX * cellScale * scaleX  + 22 * scaleX, boardY-6*scaleY, paint);
			} else {
				canvas.drawRect(boardX + firstX * cellScale * scaleX + 22
						* scaleX, -11*scaleY+boardY,
						boardX + secondX * cellScale * scaleX  + 22 * scaleX, boardY-6*scaleY, paint);
			}
		} else if (firstY == 7 && secondY == 7) {
			canvas.drawRect(
					boardX + firstX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 22*scaleY,
					boardX + firstX * cellScale * scaleX + 28 * scaleX,
					boardY+7*cellScale*scaleY + 53*scaleY, paint);
			canvas.drawRect(
					boardX + secondX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 22*scaleY,
					boardX + secondX * cellScale * scaleX + 28 * scaleX,
					boardY+7*cellScale*scaleY + 53*scaleY, paint);
			if (firstX > secondX) {
				canvas.drawRect(
						boardX + secondX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 53*scaleY,
						boardX + firstX * cellScale * scaleX + 28 * scaleX,
						boardY+7*cellScale*scaleY + 56*scaleY, paint);
			} else {
				canvas.drawRect(
						boardX + firstX * cellScale * scaleX + 22 * scaleX, boardY+7*cellScale*scaleY + 53*scaleY,
						boardX + secondX * cellScale * scaleX + 28 * scaleX,
						boardY+7*cellScale*scaleY + 56*scaleY, paint);
			}
		}
	}

	public boolean findConnection(int[][] b, int x1, int y1, int x2, int y2) {
		// Test whether both cells reach the same board edge over empty cells,
		// so they can be joined by a path running outside the grid.
		int blocked = 0;
		// Counts filled cells above each cell in its own column; zero means both have a clear line
		// to the top edge. A pair with both cells in row 0 has nothing above them and so passes
		// here.
		for (int y = y2 - 1; y >= 0; y--) {
			if (b[x2][y] != 0)
				blocked++;
		}
		for (int y = y1 - 1; y >= 0; y--) {
			if (b[x1][y] != 0)
				blocked++;
		}
		// Edges are tried in the order top, bottom, left, right, and pathType records the first
		// one that works for drawPath. The two cells need not share a row or column: (3,1) and
		// (9,2) pass the top test when the cells above both are empty.
		if (blocked == 0) {
			pathType = 0;
			return true;
		}
		blocked = 0;
		for (int y = y2 + 1; y < rowCount; y++) {
			if (b[x2][y] != 0)
				blocked++;
		}
		for (int y = y1 + 1; y < rowCount; y++) {
			if (b[x1][y] != 0)
				blocked++;
		}
		if (blocked == 0) {
			pathType = 1;
			return true;
		}
		blocked = 0;
		for (int x = x1 - 1; x >= 0; x--) {
			if (b[x][y1] != 0)
				blocked++;
		}
		for (int x = x2 - 1; x >= 0; x--) {
			if (b[x][y2] != 0)
				blocked++;
		}
		if (blocked == 0) {
			pathType = 2;
			return true;
		}
		blocked = 0;
		for (int x = x1 + 1; x < columnCount; x++) {
			if (b[x][y1] != 0)
				blocked++;
		}
		for (int x = x2 + 1; x < columnCount; x++) {
			if (b[x][y2] != 0)
				blocked++;
		}
		if (blocked == 0) {
			pathType = 3;
			return true;
		}
		// No edge works, and pathType is left unchanged.
		return false;
	}

	/**
	 * Shifts tiles one step right per call. Each row is swept from column 14 leftward, so a tile
	 * moves at most one column, as in slideDown.
	 */
	public void slideRight() {
		for (int y = 0; y < rowCount; y++) {
			for (int x = 14; x > 0; x--) {
				if (board[x][y] != 0)
					continue;
				board[x][y] = board[x - 1][y];
				board[x - 1][y] = 0;
			}
		}
	}

	/**
	 * Looks for a path with two bends inside the board, through a middle column x3 or row y3 whose
	 * two turning cells are empty. It tries columns between the cells, then rows between them,
	 * then columns outside them, then rows outside them. On the first hit it stores both turning
	 * cells with pathLength 2. Example: (1,2) and (4,5) with (2,2) through (2,5) and (3,5) empty
	 * give corners (2,2) and (2,5).
	 */
	public boolean findExtendedPath(int[][] b, int x1, int y1, int x2, int y2) {
		pathLength = 0;
		// ex towards x2
		if (x1 < x2) {
			// x3 runs up to and including x2's column. There b[x3][y2] is the second tile itself,
			// so that column never passes the emptiness test.
			for (int x3 = x1 + 1; x3 <= x2; x3++) {
				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x1, y1, x3, y1)
						&& isStraightClear(b, x3, y1, x3, y2)
						&& isStraightClear(b, x3, y2, x2, y2)) {
					// Corners are stored from the first cell's side, (x3,y1) then (x3,y2), which
					// is the order onDraw draws the segments in.
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
		} else if (x1 > x2) {
			// Same search when the second cell lies to the left. The checks start from the second
			// cell, which gives the same result because isStraightClear does not depend on
			// direction.
			for (int x3 = x2 + 1; x3 <= x1; x3++) {

				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x2, y2, x3, y2)
						&& isStraightClear(b, x3, y2, x3, y1)
						&& isStraightClear(b, x3, y1, x1, y1)) {
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
		}
		// Middle row between the two rows, turning at (x1,y3) and (x2,y3).
		if (y1 < y2) {
			for (int y3 = y1 + 1; y3 <= y2; y3++) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x1, y1, x1, y3)
						&& isStraightClear(b, x1, y3, x2, y3)
						&& isStraightClear(b, x2, y3, x2, y2)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
		} else if (y2 < y1) {
			for (int y3 = y2 + 1; y3 <= y1; y3++) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x2, y2, x2, y3)
						&& isStraightClear(b, x2, y3, x1, y3)
						&& isStraightClear(b, x1, y3, x1, y1)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
		}
		// Outside columns: first those left of the leftmost cell, moving away from it, then those
		// right of the rightmost cell, so the nearest detour on the left is preferred.
		if (x1 <= x2) {
			for (int x3 = x1 - 1; x3 >= 0; x3--) {
				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x1, y1, x3, y1)
						&& isStraightClear(b, x3, y1, x3, y2)
						&& isStraightClear(b, x3, y2, x2, y2)) {
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
			for (int x3 = x2 + 1; x3 < columnCount; x3++) {

				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x1, y1, x3, y1)
						&& isStraightClear(b, x3, y1, x3, y2)
						&& isStraightClear(b, x3, y2, x2, y2)) {
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
		} else {
			for (int x3 = x2 - 1; x3 >= 0; x3--) {
				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x1, y1, x3, y1)
						&& isStraightClear(b, x3, y1, x3, y2)
						&& isStraightClear(b, x3, y2, x2, y2)) {
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
			for (int x3 = x1 + 1; x3 < columnCount; x3++) {
				if (b[x3][y1] == 0 && b[x3][y2] == 0
						&& isStraightClear(b, x1, y1, x3, y1)
						&& isStraightClear(b, x3, y1, x3, y2)
						&& isStraightClear(b, x3, y2, x2, y2)) {
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y1;
					pathLength++;
					pathXs[pathLength] = x3;
					pathYs[pathLength] = y2;
					pathLength++;
					return true;
				}
			}
		}
		// Outside rows handled the same way: rows above the upper cell, nearest first, then rows
		// below the lower cell.
		if (y1 <= y2) {
			for (int y3 = y1 - 1; y3 >= 0; y3--) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x1, y1, x1, y3)
						&& isStraightClear(b, x1, y3, x2, y3)
						&& isStraightClear(b, x2, y3, x2, y2)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
			for (int y3 = y2 + 1; y3 < rowCount; y3++) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x1, y1, x1, y3)
						&& isStraightClear(b, x1, y3, x2, y3)
						&& isStraightClear(b, x2, y3, x2, y2)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
		} else {
			for (int y3 = y2 - 1; y3 >= 0; y3--) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x1, y1, x1, y3)
						&& isStraightClear(b, x1, y3, x2, y3)
						&& isStraightClear(b, x2, y3, x2, y2)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
			for (int y3 = y1 + 1; y3 < rowCount; y3++) {
				if (b[x1][y3] == 0 && b[x2][y3] == 0
						&& isStraightClear(b, x1, y1, x1, y3)
						&& isStraightClear(b, x1, y3, x2, y3)
						&& isStraightClear(b, x2, y3, x2, y2)) {
					pathXs[pathLength] = x1;
					pathYs[pathLength] = y3;
					pathLength++;
					pathXs[pathLength] = x2;
					pathYs[pathLength] = y3;
					pathLength++;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Deals a new board and resets time, score, milestones and the win flags, and drops the old
	 * board's selection and any pair still waiting for removal. number must be
	 * between 1 and 30 because colorIds holds 30 images. pieceBitmaps is indexed by cell value
	 * 1..number, and index 0 stays unused because 0 marks an empty cell.
	 */
	public void shuffleBoard() {
		rawPieceBitmaps = new Bitmap[number + 1];
		pieceBitmaps = new Bitmap[number + 1];
		for (int i = 0; i < number; i++) {
			rawPieceBitmaps[i] = BitmapFactory.decodeResource(getResources(),
					colorIds[i]);
			pieceBitmaps[i + 1] = Bitmap.createScaledBitmap(rawPieceBitmaps[i],
					(int) (48 * scaleX), (int) (48 * scaleY), false);
		}
		backgroundIndex = 0;
		// count[k] tracks how many cells already hold kind k+1.
		int[] count = new int[number];
		for (int i = 0; i < number; i++) {
			count[i] = 0;
		}
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				int k;
				// Draws again until it gets a kind below its cap of 120/number. For 12, 15 and 30
				// kinds the caps are 10, 8 and 4, which times number fill exactly the 120 cells,
				// so every kind appears an even number of times and the last cell always has a
				// kind left.
				do {
					k = random.nextInt(number);
				} while (count[k] == 120 / number);
				board[x][y] = k + 1;
				count[k]++;
			}
		}
		firstX = firstY = secondX = secondY = -1;
		animCountdown = pathType = -1;
		timeElapsed = 0;
		score = 0;
		timeMilestone = 0;
		solved = false;
		scoreSubmitted = 0;
		// Starts the slide-in at half the board width, 50*15*scaleX/2 = 375*scaleX pixels, which
		// onDraw removes 25 at a time: 15 frames at scaleX 1.
		shakeOffset = cellScale * columnCount * scaleX/2;
	}

	/**
	 * Tries an L-shaped path bending at (x1,y2), then one bending at (x2,y1). The corner must be
	 * empty and both legs clear, and on success the corner goes to pathXs[0], pathYs[0] with
	 * pathLength 1. Example: (2,1) and (5,3) use corner (2,3) when it and (2,2), (3,3), (4,3) are
	 * empty.
	 */
	public boolean findOneTurnPath(int[][] b, int x1, int y1, int x2, int y2) {
		pathLength = 0;
		if (b[x1][y2] == 0 && isStraightClear(b, x1, y1, x1, y2)
				&& isStraightClear(b, x1, y2, x2, y2)) {
			pathXs[pathLength] = x1;
			pathYs[pathLength] = y2;
			pathLength++;
			return true;
		}
		if (b[x2][y1] == 0 && isStraightClear(b, x1, y1, x2, y1)
				&& isStraightClear(b, x2, y1, x2, y2)) {
			pathXs[pathLength] = x2;
			pathYs[pathLength] = y1;
			pathLength++;
			return true;
		}
		return false;
	}

	/**
	 * Shifts tiles one step left per call. Each row is swept from column 0 to 13 and each empty
	 * cell pulls in its right neighbour, so a tile moves at most one column.
	 */
	public void slideLeft() {
		for (int y = 0; y < rowCount; y++) {
			for (int x = 0; x < 14; x++) {
				if (board[x][y] != 0)
					continue;
				board[x][y] = board[x + 1][y];
				board[x + 1][y] = 0;
			}
		}
	}

	/**
	 * Shifts tiles one step up per call, sweeping each column from row 0 to 6.
	 */
	public void slideUp() {
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < 7; y++) {
				if (board[x][y] != 0)
					continue;
				board[x][y] = board[x][y + 1];
				board[x][y + 1] = 0;
			}
		}
	}

	public boolean getAudio() {
		return audio;

	}

	/**
	 * Always 0 here, since every assignment to backgroundIndex sets 0.
	 */
	public int getIndexBG() {
		return backgroundIndex;

	}

	public int getLevel() {
		return level;

	}

	/**
	 * Second selection's column, or -1 when none; it matches the nextX argument of loadLevel.
	 */
	public int getNX() {
		return this.secondX;

	}

	public int getNY() {
		return this.secondY;

	}

	public int getNumber() {
		return number;

	}

	public int getPX() {
		return this.firstX;

	}

	public int getPY() {
		return this.firstY;

	}

	public int getScore() {
		return score;

	}

	/**
	 * Frames elapsed, the value that loadLevel takes back as newcurrentTime.
	 */
	public int getTimeCurrent() {
		return timeElapsed;

	}

	public int getMenuOpened() {
		return menuOpen;

	}

	/**
	 * Draws one frame and advances all frame-counted state, then calls invalidate so it runs
	 * again. Layers go background, tiles, level and score, the matched path or its removal, the
	 * score effect, the timer, the win and lose banners, the pause button, the menu, and finally
	 * the menu button.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Slide-in step of 25 pixels per frame. A remainder under 25 snaps to 0, which lets board
		// taps through.
		if (shakeOffset >= 25) {
			shakeOffset -= 25;
		} else {
			shakeOffset = 0;
		}
		paint.setColor(Color.parseColor("#FFFF99"));
		canvas.drawBitmap(backgroundBitmaps[backgroundIndex], 0, 0, paint);
		paint.setColor(Color.parseColor("#E600E6"));
		// Cells with value 0 are skipped, and a selected cell uses the pressed frame.
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				float left;
				if (board[x][y] <= 0) {
					continue;
				}
				Bitmap bg;
				if ((firstX == x && firstY == y)
						|| (secondX == x && secondY == y)) {
					// Columns 9..14 come in from the left and columns 0..8 from the right; they
					// reach their places when shakeOffset is 0.
					if (x > 8) {
						bg = pressCell;
						left = (x * cellScale * scaleX + boardX - shakeOffset);
					} else {
						bg = pressCell;
						left = (x * cellScale * scaleX + boardX + shakeOffset);
					}
				} else {
					if (x > 8) {
						bg = normalCell;
						left = (x * cellScale * scaleX + boardX - shakeOffset);
					} else {
						bg = normalCell;
						left = (x * cellScale * scaleX + boardX + shakeOffset);
					}
					
				}
				canvas.drawBitmap(bg,
						left,
						(y * cellScale * scaleY + boardY), paint);
				// The piece image sits 1 unit in from the frame's corner, and pieceBitmaps is
				// indexed by the cell value itself.
				if (board[x][y] > 0) {
					float left2;
					Bitmap color;
					if (x > 8) {
						color = pieceBitmaps[board[x][y]];
						left2 = (x * cellScale * scaleX + boardX
								+ 1 * scaleX - shakeOffset);
					} else {
						color = pieceBitmaps[board[x][y]];
						left2 = (x * cellScale * scaleX + boardX
								+ 1 * scaleX + shakeOffset);
					}
					canvas.drawBitmap(color,
							left2,
							(y * cellScale * scaleY + boardY + 1 * scaleY),
							paint);
				}
			}
		}
		canvas.drawBitmap(levelLabelBitmap, 52 * scaleX, 0 * scaleY, paint);
		// Draws up to three digits. Level 47 gives (47-7)/10%10 = 4 at x 145 and 47%10 = 7 at x
		// 171. Levels of 1000 or more draw no digits.
		if (level < 10) {
			canvas.drawBitmap(digitBitmaps[level % 10],
					145 * scaleX, 9 * scaleY, paint);
		} else if (level >= 10 && level < 100) {
			// chữ số hàng chục
			canvas.drawBitmap(
					digitBitmaps[((level - level % 10) / 10) % 10],
					145 * scaleX, 9 * scaleY, paint);
			// chữ số hàng đơn vị
			canvas.drawBitmap(digitBitmaps[level % 10],
					171 * scaleX, 9 * scaleY, paint);
		} else if (level >= 100 && level < 1000) {
			// Chữ số hàng trăm
			canvas.drawBitmap(
					digitBitmaps[((level - level % 100) / 100) % 10],
					145 * scaleX, 9 * scaleY, paint);
			// Chữ số hàng chục
			canvas.drawBitmap(
					digitBitmaps[((level - level % 10) / 10) % 10],
					171 * scaleX, 9 * scaleY, paint);
			// Chữ số hàng đơn vị
			canvas.drawBitmap(digitBitmaps[level % 10],
					196 * scaleX, 9 * scaleY, paint);
		}
		// hiên sore
		canvas.drawBitmap(scoreBgBitmap, 570 * scaleX, 0 * scaleY, paint);
		// Same digit layout for the score at x 660, 685 and 711; score 230 draws 2, 3, 0.
		if (score < 10) {
			canvas.drawBitmap(digitBitmaps[score % 10],
					660 * scaleX, 9 * scaleY, paint);
		} else if (score >= 10 && score < 100) {
			// chữ số hàng chục
			canvas.drawBitmap(
					digitBitmaps[((score - score % 10) / 10) % 10],
					660 * scaleX, 9 * scaleY, paint);
			// chữ số hàng đơn vị
			canvas.drawBitmap(digitBitmaps[score % 10],
					685 * scaleX, 9 * scaleY, paint);
		} else if (score >= 100 && score < 1000) {
			// Chữ số hàng trăm
			canvas.drawBitmap(
					digitBitmaps[((score - score % 100) / 100) % 10],
					660 * scaleX, 9 * scaleY, paint);
			// Chữ số hàng chục
			canvas.drawBitmap(
					digitBitmaps[((score - score % 10) / 10) % 10],
					685 * scaleX, 9 * scaleY, paint);
			// Chữ số hàng đơn vị
			canvas.drawBitmap(digitBitmaps[score % 10],
					711 * scaleX, 9 * scaleY, paint);
		}
		// While this is positive the pair stays on the board and its path is shown. The segment
		// branch subtracts one extra, so a count of 10 lasts 5 frames there and 10 frames for
		// drawPath or drawHighlight.
		if (animCountdown > 0) {
			if (showHint) {
				drawHighlight(canvas);
			} else if (pathType != -1) {
				drawPath(canvas);
			} else {
				// pathLength picks the drawing: 0 draws one straight segment, 1 two segments
				// through the corner, 2 three segments through both corners.
				if (pathLength == 0) {
					drawSegment(canvas, firstX, firstY, secondX, secondY);
				} else if (pathLength == 1) {
					drawSegment(canvas, firstX, firstY, pathXs[0], pathYs[0]);
					drawSegment(canvas, secondX, secondY, pathXs[0], pathYs[0]);
				} else if (pathLength == 2) {
					drawSegment(canvas, firstX, firstY, pathXs[0], pathYs[0]);
					drawSegment(canvas, pathXs[0], pathYs[0], pathXs[1],
							pathYs[1]);
					drawSegment(canvas, pathXs[1], pathYs[1], secondX, secondY);
				}
				animCountdown--;
			}
			animCountdown--;
		} else if (animCountdown == 0) {
			savedPX = firstX;
			savedPY = firstY;
			savedNX = secondX;
			savedNY = secondY;
			board[savedPX][savedPY] = 0;
			board[savedNX][savedNY] = 0;
			firstX = -1;
			firstY = -1;
			secondX = -1;
			secondY = -1;
			animCountdown = -1;
			showHint = false;
			// Set to -1 so no segment is drawn until a new match sets it again.
			pathLength = -1;
			pathType = -1;
		}
		// The effect runs only after removal: effectFrame was set to 1 at the match and counts
		// from the frame the pair is cleared. It rises effectFrame pixels, unscaled, and shows
		// effect image k during frames 5k..5k+4.
		if (animCountdown == -1 && effectFrame != 0) {
			effectFrame += 1;
			if (effectFrame < 5) {
				canvas.drawBitmap(score5Bitmap,savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[0], savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[0], savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap, 660 * scaleX, 9 * scaleY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[0], 660 * scaleX, 9 * scaleY - effectFrame, paint);
			} else if (effectFrame >= 5 && effectFrame < 10) {
				canvas.drawBitmap(score5Bitmap,savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[1], savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[1], savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap,660 * scaleX, 9 * scaleY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[1], 660 * scaleX, 9 * scaleY - effectFrame, paint);
			} else if (effectFrame >= 10 && effectFrame < 15) {
				canvas.drawBitmap(score5Bitmap,savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[2],
						savedPX * cellScale * scaleX + boardX, savedPY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[2],
						savedNX * cellScale * scaleX + boardX, savedNY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap,660 * scaleX, 9 * scaleY
						- effectFrame, paint);
				canvas.drawBitmap(effectFrames[2], 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
			} else if (effectFrame >= 15 && effectFrame < 20) {
				canvas.drawBitmap(score5Bitmap,savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[3],
						savedPX * cellScale * scaleX + boardX, savedPY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[3],
						savedNX * cellScale * scaleX + boardX, savedNY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap,660 * scaleX, 9 * scaleY
						- effectFrame, paint);
				canvas.drawBitmap(effectFrames[3], 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
			} else if (effectFrame >= 20 && effectFrame < 25) {
				canvas.drawBitmap(score5Bitmap,savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[4],
						savedPX * cellScale * scaleX + boardX, savedPY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[4],
						savedNX * cellScale * scaleX + boardX, savedNY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap, 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
				canvas.drawBitmap(effectFrames[4], 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
			} else if (effectFrame >= 25 && effectFrame < 30) {
				canvas.drawBitmap(score5Bitmap, savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[5],
						savedPX * cellScale * scaleX + boardX, savedPY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[5],
						savedNX * cellScale * scaleX + boardX, savedNY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap,660 * scaleX, 9 * scaleY
						- effectFrame, paint);
				canvas.drawBitmap(effectFrames[5], 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
			} else if (effectFrame >= 30 && effectFrame < 35) {
				canvas.drawBitmap(score5Bitmap, savedPX * cellScale * scaleX + boardX,
						savedPY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score5Bitmap,savedNX * cellScale * scaleX + boardX,
						savedNY * cellScale * scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[6],
						savedPX * cellScale * scaleX + boardX, savedPY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(effectFrames[6],
						savedNX * cellScale * scaleX + boardX, savedNY * cellScale
								* scaleY + boardY - effectFrame, paint);
				canvas.drawBitmap(score10Bitmap,660 * scaleX, 9 * scaleY
						- effectFrame, paint);
				canvas.drawBitmap(effectFrames[6], 660 * scaleX, 9 * scaleY
						- effectFrame, paint);
			} else if (effectFrame >= 35) {
				// Frame 35 ends the effect, and effectFrame 0 skips this block until the next
				// match.
				effectFrame = 0;
			}
		}
		// Background bar first, then the cut foreground over it. timerRect and timerBarRect were
		// narrowed on the previous frame.
		canvas.drawBitmap(timerBgBitmap, (int) (240 * scaleX), (int) (2 * scaleY),
				paint);
		canvas.drawBitmap(timerFgBitmap, timerRect, timerBarRect, paint);
		// Win: every cell cleared before time ran out. This block runs on every frame while the
		// board is empty, keeping touchState at 0 and rechecking the music.
		if (timeElapsed != timeLimit && countRemaining() == 0) {
			canvas.drawColor(Color.parseColor("#A6000000"));
			// The banner slides 2 design units per frame and reaches 100 after 50 frames.
			if (dialogY < 100) {
				dialogY += 2;
			}
			canvas.drawBitmap(winnerBitmap, 250*screenWidth/800, dialogY*screenHeight/480, paint);
			touchState = 0;
			solved = true;
			if (audio) {
				if (bgMusic.isPlaying()) {
					bgMusic.pause();
				}
			}
			if (audio) {
				if (!winMusic.isPlaying()) {
					winMusic.start();
				}
			}
			// scoreSubmitted limits the win report to one call per board.
			if (online) {
				if (scoreSubmitted == 0) {
					scoreListener.reportScore(score);
					scoreSubmitted = 1;
				}
			}
		}
		// Mid-game reports go out at timeElapsed 5333 and 10666 (16000/3 and 32000/3 in integer
		// math). Each pauses play by setting touchState to 0, so the player resumes with the pause
		// button; timeMilestone makes each report fire once.
		if (online) {
			if (timeElapsed == timeLimit / 3 && timeMilestone == 0) {
				touchState = 0;
				scoreListener.reportScore(score);
				timeMilestone = 1;
			}
		}
		if (online) {
			if (timeElapsed == 2 * timeLimit / 3 && timeMilestone == 1) {
				touchState = 0;
				scoreListener.reportScore(score);
				timeMilestone = 2;
			}
		}
		Bitmap nextBmp;
		// The top-right button shows pause while play runs and next while it is stopped. This
		// dimming is skipped on a win or time-out, because those branches dim the screen
		// themselves.
		if (touchState == 1) {
			nextBmp = pauseBitmap;
		} else {
			nextBmp = nextBitmap;
			if (timeElapsed != timeLimit && !solved) {
				canvas.drawColor(Color.parseColor("#A6000000"));
			}
		}
		canvas.drawBitmap(nextBmp, 750 * scaleX, 0, paint);
		// While time remains, the bar is sized from the time left: at timeElapsed 8000 the right
		// edges become 150*scaleX in the source and 390*scaleX on screen. Time advances only while
		// play runs.
		if (timeElapsed < timeLimit) {
			timerRect.right = (int) ((300.0 - 300.0 * timeElapsed / timeLimit) * scaleX);
			timerBarRect.right = (float) (scaleX * 240.0 + (300.0 - 300.0 * timeElapsed / timeLimit) * scaleX);
			if (touchState == 1) {
				timeElapsed++;
			}
		} else {
			// Kiểm tra lần cuối cùng trước khi thua
			if (timeMilestone == 2) {
				touchState = 0;
				scoreListener.reportScore(score);
				timeMilestone = 0;
			}
			if (audio) {
				if (bgMusic.isPlaying()) {
					bgMusic.pause();
				}
			}
			if (audio) {
				if (!loseMusic.isPlaying()) {
					loseMusic.start();
				}
			}
			// The lose banner slides in like the win banner. The replay image sits 150 units below
			// it and comes to rest at design y 250..300, the area that onTouchEvent checks.
			if (dialogY < 100) {
				dialogY += 2;
			}
			canvas.drawColor(Color.parseColor("#A6000000"));
			canvas.drawBitmap(loseBitmap, 250 * scaleX, dialogY * scaleY, paint);
			canvas.drawBitmap(replayBitmap, 350 * scaleX, (dialogY+150) * scaleY,
					paint);
			touchState = 0;
		}
		// While menuOpen is 1 the menu images slide from their reset positions to 100, 170, 450
		// and 300.
		if (menuOpen == 1) {
			canvas.drawColor(Color.parseColor("#A6000000"));
			if (newGameY < 100) {
				newGameY += 5;
			}
			if (saveX < 170) {
				saveX += 10;
			}
			if (topBestX > 450) {
				topBestX -= 10;
			}
			if (aboutY > 300) {
				aboutY -= 5;
			}
			canvas.drawBitmap(newGameBitmap, 340 * scaleX, newGameY * scaleY, paint);
			canvas.drawBitmap(savePointBitmap, saveX * scaleX, 200 * scaleY, paint);
			canvas.drawBitmap(topBestBitmap, topBestX * scaleX, 200 * scaleY, paint);
			canvas.drawBitmap(aboutBitmap, 340 * scaleX, aboutY * scaleY, paint);
			Bitmap soundBitmap;
			if (audio) {
				soundBitmap = soundOnBitmap;
			} else {
				soundBitmap = soundOffBitmap;
			}
			canvas.drawBitmap(soundBitmap, 700 * scaleX, 100 * scaleY, paint);
		}
		// Drawn last, so the menu button stays on top of every overlay.
		canvas.drawBitmap(menuBitmap, 0, 0, paint);
		// Requests the next frame at once, so time, animations and the win and lose checks keep
		// running while the view is shown.
		invalidate();
		super.onDraw(canvas);
	}

	/**
	 * Acts only on ACTION_DOWN for buttons and cells, after passing every event to the gesture
	 * detector. It checks replay, next level, the menu items, the menu toggle, the pause button
	 * and then the board in that sequence. It returns early only when a selected cell is tapped
	 * again, and it always returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Called first, so FlingHandler sees the full down, move and up sequence even for touches
		// that the checks below ignore.
		gestureDetector.onTouchEvent(e);
		int x, y;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Replay after time-out: design area x 350..479, y 250..300, which is the replay
			// image's resting place under the lose banner.
			if (timeElapsed == timeLimit && e.getX() >= screenWidth*350/800 && e.getX() <= screenWidth*479/800
					&& e.getY() >= screenHeight*250/480 && e.getY() <= screenHeight*300/480) {
				// GameAdListener is attached whether or not the ad is ready.
				if (NoneActivity.interstitialAd != null) {
					NoneActivity.interstitialAd
							.setAdListener(new GameAdListener(this));
				}
				// With a loaded ad, the lose music pauses and the ad shows, and this branch does
				// not reset the board. Otherwise a new ad is requested and the level is replayed
				// at once.
				if (NoneActivity.interstitialAd != null
						&&  NoneActivity.interstitialAd.isLoaded()) {
					if (loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					NoneActivity.adShowing = true;
					NoneActivity.interstitialAd.show();
				} else {
					if (NoneActivity.interstitialAd != null) {
						NoneActivity.interstitialAd
								.loadAd(new AdRequest.Builder().build());
					}
					if (loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					if (audio) {
						if (!bgMusic.isPlaying()) {
							bgMusic.start();
						}
					}
					// Piece count by level: levels 0..2 give 12, 3..5 give 15 and 6..9 give 30.
					// From level 10 on, number keeps its previous value.
					if (level < 3) {
						number = 12;
					} else if (level >= 3 && level < 6) {
						number = 15;
					} else if (level >= 6 && level < 10) {
						number = 30;
					}
					// Replays the same level. shuffleBoard zeroes time and score, then play
					// resumes and the banner starts again from the top.
					shuffleBoard();
					touchState = 1;
					dialogY = 0;
				}
			}
			// Next level after a win: design area x 365..470, y 290..325, inside the winner banner
			// at its resting place (x 250, y 100).
			if (solved && e.getX() >= screenWidth*365/800 && e.getX() <= screenWidth*470/800
					&& e.getY() >= screenHeight*290/480 && e.getY() <= screenHeight*325/480 ) {
			
				if (NoneActivity.interstitialAd != null) {
					NoneActivity.interstitialAd
							.setAdListener(new GameAdHolder(this));
				}
				if (NoneActivity.interstitialAd != null
						&& NoneActivity.interstitialAd.isLoaded()) {
					NoneActivity.adShowing = true;
					if (winMusic.isPlaying()) {
						winMusic.pause();
					}
					NoneActivity.interstitialAd.show();
				} else {
					if (NoneActivity.interstitialAd != null) {
						NoneActivity.interstitialAd
								.loadAd(new AdRequest.Builder().build());
					}
					if (winMusic.isPlaying()) {
						winMusic.pause();
					}
					if (audio) {
						if (!bgMusic.isPlaying()) {
							bgMusic.start();
						}
					}
					// The level rises before the piece count is chosen, so finishing level 2 deals
					// level 3 with 15 kinds.
					level++;
					if (level < 3) {
						number = 12;
					} else if (level >= 3 && level < 6) {
						number = 15;
					} else if (level >= 6 && level < 10) {
						number = 30;
					}
					shuffleBoard();
					touchState = 1;
					dialogY = 0;
				}
			}
			// The menu item areas match the images' resting places, and they react even while the
			// images are still sliding in.
			if(menuOpen==1){
				// sound button
				if (e.getX() >= screenWidth*700/800  && e.getX() <= screenWidth*765/800
						&& e.getY() >= screenHeight*100/480 && e.getY() < screenHeight*164/480) {
					// Turning sound off pauses all three players. Turning it on starts only the
					// one matching the state: play, win (solved) or lose (time-out).
					if (audio) {
						bgMusic.pause();
						winMusic.pause();
						loseMusic.pause();
						audio = false;
					} else {
						if (!solved && timeElapsed != timeLimit) {
							if (!bgMusic.isPlaying()) {
								bgMusic.start();
							}
						}
						if (solved) {
							if (!winMusic.isPlaying()) {
								winMusic.start();
							}
						}
						if (timeElapsed == timeLimit) {
							if (!loseMusic.isPlaying()) {
								loseMusic.start();
							}
						}
						audio = true;
					}
				}
				// new game button
				if (e.getX() >= screenWidth*340/800 && e.getX() <= screenWidth*500/800
						&& e.getY() >= screenHeight*100/480 && e.getY() < screenHeight*160/480) {
					// shuffleBoard already zeroes score and timeElapsed; the rest clears the
					// selection, level and menu, and sets level 0's 12 pieces, the music and
					// the end banner as after replay.
					number = 12;
					shuffleBoard();
					score = 0;
					level = 0;
					firstX = -1;
					firstY = -1;
					secondX = -1;
					secondY = -1;
					touchState = 1;
					timeElapsed = 0;
					menuOpen = 0;
					dialogY = 0;
					if (winMusic.isPlaying()) {
						winMusic.pause();
					}
					if (loseMusic.isPlaying()) {
						loseMusic.pause();
					}
					if (audio && !bgMusic.isPlaying()) {
						bgMusic.start();
					}
				}
				// save point button
				if (e.getX() >= screenWidth*170/800 && e.getX() <=screenWidth* 370/800
						&& e.getY() >= screenHeight*200/480 && e.getY() < screenHeight*260/480) {
					// Save point closes the menu but leaves touchState at 0. The dialog buttons or
					// OkInfoClickListener resume play.
					menuOpen = 0;
					// A score of 0 shows the info dialog instead of the save form.
					if (getScore() == 0) {
						infoDialog.show();
						infoDialog.getWindow().setLayout(
								(int) (400 * scaleX), (int) (300 * scaleY));
					} else {
						SharedPreferences mPrefs = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						// number_has counts stored entries. Below 10 there is room; otherwise the
						// level must beat data_score10. With nothing stored, both this default and
						// the one in SaveScoreClickListener are under 10.
						int savedCount = mPrefs.getInt("number_has", 1);
						if (savedCount < 10) {
							saveScoreDialog.show();
							saveScoreDialog.getWindow().setLayout(
									(int) (400 * scaleX), (int) (300 * scaleY));
						} else {
							// Entries are kept sorted by level, highest first, so key 10 holds the
							// lowest, and a level equal to it does not qualify.
							int lowestLevel = mPrefs.getInt(
									"data_score" + 10, 0);
							if (lowestLevel < getLevel()) {
								saveScoreDialog.show();
								saveScoreDialog.getWindow().setLayout(
										(int) (400 * scaleX),
										(int) (300 * scaleY));
							} else {
								infoDialog.show();
								infoDialog.getWindow().setLayout(
										(int) (400 * scaleX), (int) (300 * scaleY))
										;
							}
						}
					}
				}

				// top best button
				if (e.getX() >= screenWidth*450/800 && e.getX() <= screenWidth*670/800
						&& e.getY() >= screenHeight*200/480 && e.getY() < screenHeight*260/480) {
					// Lists entries 1..10. It skips keys whose name read returns the "No data"
					// default and formats each as rank, name and level.
					String name, printname;
					int level;
					int i = 1;
					List<String> listName = new ArrayList<String>();
					SharedPreferences mPrefs = PreferenceManager
							.getDefaultSharedPreferences(this.getContext());
					while (i <= 10) {
						name = mPrefs.getString("data_name" + i, "No data");
						level = mPrefs.getInt("data_score" + i, 0);
						if (!(name.equals("No data"))) {
							printname = i + ". " + name + " has " + level
									+ " levels";
							listName.add(printname);
						}
						i++;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							themeContext);
					LayoutInflater inflater = LayoutInflater
							.from(this.getContext());
					View view = inflater.inflate(
							R.layout.item_customview, null);
					builder.setIcon(R.drawable.score_high);
					builder.setView(view);
					builder.setTitle("Top 10");
					ListView listView = view.findViewById(R.id.listView1);
					ScoreListAdapter adapter = new ScoreListAdapter(this,
							getContext(),
							android.R.layout.simple_list_item_1, listName);
					listView.setDivider(null);
					listView.setAdapter(adapter);
					// Dismissing the list resumes play through DismissHandler, while menuOpen is
					// cleared right after the dialog is shown.
					builder.setOnDismissListener(new DismissHandler());
					builder.show();
					menuOpen = 0;
				}

				// about us button
				if (e.getX() >= screenWidth*340/800 && e.getX() <= screenWidth*470/800
						&& e.getY() >= screenHeight*300/480 && e.getY() < screenHeight*360/480) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							themeContext);
					LayoutInflater inflater = LayoutInflater
							.from(themeContext);
					View view = inflater.inflate(R.layout.dialog_about_us,
							null);
					builder.setView(view);
					TextView versionText = view.findViewById(R.id.tv_version);
					versionText.setText("Version: 1.0.8");
					SmileRating mSmileRating = view.findViewById(R.id.smile_rating);
					TextView rateMessage = view.findViewById(R.id.tv_msg_rate);
					// The rating widget and its message show only when NoneActivity.ratePrefs
					// exists and its IS_RATE flag is false.
					SharedPreferences mPrefs = NoneActivity.ratePrefs;
					if (mPrefs != null
							&& !mPrefs.getBoolean("IS_RATE", false)) {
						mSmileRating.setVisibility(View.VISIBLE);
						rateMessage.setVisibility(View.VISIBLE);
					} else {
						mSmileRating.setVisibility(View.GONE);
						rateMessage.setVisibility(View.GONE);
					}
					builder.setNegativeButton("Close",
							new AboutCloseListener(this));
					AlertDialog mAlertDialog = builder.create();
					mAlertDialog.show();
					mSmileRating
							.setOnSmileySelectionListener(new RatingSelectionListener(
									this, mAlertDialog));
					menuOpen = 0;
				}
			}
			// Top-left 50 by 50 toggle. Opening pauses play and sends each menu image back to its
			// off-screen start; closing resumes play.
			if (e.getX() >= screenWidth*0/800 && e.getX() <= screenWidth*50/800
					&& e.getY() >= screenHeight*0/480 && e.getY() < screenHeight*50/480) {
				if (menuOpen == 0) {
					menuOpen = 1;
					newGameY = 0;
					saveX = 0;
					topBestX = 800;
					aboutY = 480;
					touchState = 0;
				} else {
					menuOpen = 0;
					touchState = 1;
				}
			}
			// touch button pause or press
			if (menuOpen == 0) {
				// Pause button at design x 750..800, y 0..50, active only with the menu closed.
				// Resuming restarts the music for the current state; pausing stops the play music
				// and also the win or lose music in those states.
				if (e.getX() >= screenWidth*750/800  && e.getX() <= screenWidth*800/800
						&& e.getY() >= 0 && e.getY() <= screenHeight*50/480) {
					if (touchState == 0) {
						if (audio) {
							if (!solved && timeElapsed != timeLimit) {
								bgMusic.start();
							}
							if (solved) {
								winMusic.start();
							} else if (timeElapsed == timeLimit) {
								loseMusic.start();
							}
						}
						touchState = 1;
					} else {
						touchState = 0;
						if (audio) {
							bgMusic.pause();
							if (solved) {
								winMusic.pause();
							} else if (timeElapsed == timeLimit) {
								loseMusic.pause();
							}
						}
					}
				}
			}
			// cell selection on the board
			x = (int) ((e.getX() - boardX) / (cellScale * scaleX));
			y = (int) ((e.getY() - boardY) / (cellScale * scaleY));
			// The cast truncates toward zero, so a touch just left of or above the board would map
			// to cell 0. The explicit >= boardX/boardY checks reject those touches. Taps count
			// only after the slide-in, only while running, and not while a matched pair waits
			// for removal.
			if ((shakeOffset == 0.0f) && animCountdown < 0
					&& e.getX() >= boardX
					&& e.getY() >= boardY
					&& (x >= 0)
					&& (x < columnCount)
					&& (y >= 0)
					&& (y < rowCount)
					&& (board[x][y] > 0) && touchState == 1) {
				boolean isConnected = false;
				// Selection steps: the first tap sets the first cell, and a second, different cell
				// completes the pair and tests it. Later taps move the second cell to first and
				// take the new cell as second, so a failed pair chains into the next try.
				if (firstX == -1) {
					firstX = x;
					firstY = y;
				} else if (secondX == -1
						&& (firstX != x || firstY != y)) {
					secondX = x;
					secondY = y;
					if (board[firstX][firstY] == board[secondX][secondY]) {
						// Tests the cheapest paths first: a straight line, one bend, two bends
						// inside the board, then a path around an edge. The first success leaves
						// pathLength or pathType set for onDraw.
						if (isStraightClear(board, firstX, firstY, secondX,
								secondY)
								|| findOneTurnPath(board, firstX, firstY,
										secondX, secondY)
								|| findExtendedPath(board, firstX, firstY,
										secondX, secondY)
								|| findConnection(board, firstX, firstY,
										secondX, secondY)) {
							isConnected = true;
							if (audio) {
								soundPool.play(soundIds[0], 1.0f, 1.0f, 1, 0,
										1.0f);
							}
						}
					}
				}
				else {
					// Tapping either selected cell again does nothing and ends handling here.
					if (firstX == x && firstY == y || secondX == x
							&& secondY == y) {
						return true;
					}
					firstX = secondX;
					firstY = secondY;
					secondX = x;
					secondY = y;
					if (board[firstX][firstY] == board[secondX][secondY]) {
						if (isStraightClear(board, firstX, firstY, secondX,
								secondY)
								|| findOneTurnPath(board, firstX, firstY,
										secondX, secondY)
								|| findExtendedPath(board, firstX, firstY,
										secondX, secondY)
								|| findConnection(board, firstX, firstY,
										secondX, secondY)) {
							isConnected = true;
							if (audio) {
								soundPool.play(soundIds[0], 1.0f, 1.0f, 1, 0,
										1.0f);
							}
						}
					}
				}
				// A connected equal pair scores 10 and starts a removal countdown of 10. Both
				// cells stay selected until onDraw clears them when the count reaches 0.
				if (isConnected
						&& (board[firstX][firstY] == board[secondX][secondY])) {
					score += 10;
					animCountdown = 10;
					effectFrame = 1;
				}

			}
		}
		return true;
	}

	/**
	 * Sets only the flag, leaving touchState and the menu image positions as they are, unlike the
	 * in-game toggle.
	 */
	public void setMenuOpened(int opened) {
		this.menuOpen=opened;
	}

	/**
	 * Must be set before the first frame when online is true, since onDraw calls the listener
	 * without a null check.
	 */
	public void setOnScore(ScoreListener onScore) {
		this.scoreListener=onScore;
	}

	/**
	 * 1 resumes the timer and board input, and 0 pauses them.
	 */
	public void setTouch(int touch) {
		this.touchState = touch;
	}

	/**
	 * Turns a fling into one slide of every tile by one step in the swipe's direction, only while
	 * play runs.
	 */
	class FlingHandler extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A matched pair still waiting for removal keeps the board still.
			if (animCountdown >= 0) {
				return false;
			}
			float x1 = e1.getX();
			float y1 = e1.getY();
			float x2 = e2.getX();
			float y2 = e2.getY();
			// Design thresholds: a swipe must move over 100 units along its axis and less than 100
			// across it, while a downward swipe allows up to 200 across. Horizontal swipes are
			// tested first.
			float dispX = Math.abs(x1 - x2);
			float dispY = Math.abs(y1 - y2);
			// swipe left
			if (touchState == 1 && x1 > x2 && dispX > 100 * scaleX && dispY < 100 * scaleY) {
				slideLeft();
				// swipe right
			} else if (touchState == 1 && x1 < x2 && dispX > 100 * scaleX && dispY < 100 * scaleY) {
				slideRight();
				// swipe up
			} else if (touchState == 1 && y1 > y2 && dispY > 100 * scaleY && dispX < 100 * scaleX) {
				slideUp();
				// swipe down
			} else if (touchState == 1 && y1 < y2&& dispY > 100 * scaleY && dispX < 200 * scaleX) {
				slideDown();
			} else {
				return false;
			}
			// The tiles moved, so the stored selection no longer points at the same pieces and is
			// dropped.
			firstX = -1;
			firstY = -1;
			secondX = -1;
			secondY = -1;
			return true;
		}

	}

	/**
	 * Closes the save form without writing anything and resumes play.
	 */
	class CancelSaveClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			saveScoreDialog.dismiss();
			touchState = 1;
		}

	}

	/**
	 * Merges the typed name and current level into the top-ten list in default SharedPreferences.
	 * The list is stored as number_has plus numbered keys data_name1.. and data_score1.., sorted
	 * highest level first.
	 */
	class SaveScoreClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty name saves nothing, but the dialog still closes and play resumes.
			if (!nameInput.getText().toString().equals("")) {
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				int savedCount = mPrefs.getInt("number_has", 0);
				// The arrays hold the stored entries plus one slot for the new entry at index
				// savedCount.
				String[] name = new String[savedCount + 1];
				int[] level = new int[savedCount + 1];
				int i = 1;
				while (i <= savedCount) {
					name[i - 1] = mPrefs.getString(
							"data_name" + i, "No data");
					level[i - 1] = mPrefs.getInt("data_score" + i,
							0);
					i++;
				}
				// add new userName and level
				name[savedCount] = nameInput.getText().toString();
				level[savedCount] = getLevel();

				// sort level from big to smaller
				for (i = 0; i < savedCount; i++) {
					// Exchange sort, highest level first: stored 5 and 3 with a new 4 end as 5, 4,
					// 3.
					for (int j = i + 1; j < savedCount + 1; j++) {
						if (level[i] < level[j]) {
							int tempLevel = level[i];
							String tempName = name[i];
							level[i] = level[j];
							name[i] = name[j];
							level[j] = tempLevel;
							name[j] = tempName;
						}
					}
				}
				// save top ten to mPrefs
				SharedPreferences.Editor mEditor = mPrefs.edit();
				// A full list of 10 is rewritten from the first 10 sorted entries, so the
				// eleventh, the lowest, is dropped and number_has stays 10.
				if (savedCount == 10) {
					i = 1;
					while (i <= savedCount) {
						mEditor.putInt("data_score" + i, level[i - 1]);
						mEditor.putString("data_name" + i, name[i - 1]);
						i++;
					}
				} else if (savedCount < 10) {
					// With room left, the count grows by one and every entry, including the new
					// one, is rewritten in sorted order.
					mEditor.putInt("number_has", savedCount + 1);
					i = 1;
					while (i <= savedCount + 1) {
						mEditor.putInt("data_score" + i, level[i - 1]);
						mEditor.putString("data_name" + i, name[i - 1]);
						i++;
					}
				}
				// commit writes synchronously before the dialog closes.
				mEditor.commit();
			}
			saveScoreDialog.dismiss();
			touchState = 1;
		}

	}

	/**
	 * Closes the info dialog and resumes play.
	 */
	class OkInfoClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			infoDialog.dismiss();
			touchState = 1;
		}

	}

	/**
	 * Resumes play when the top-ten list is dismissed.
	 */
	class DismissHandler implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(final DialogInterface dialog) {
			touchState = 1;
		}
	}

}
