/*
 * Runs one game session: the constructor builds paints, cloud positions and looping clock music,
 * then starts a game, starts a 500 ms timer and loads the stored best score. startNewGame resets
 * shared static flags and counters and calls generateMaze, which builds a GamePath sized by
 * difficulty and rescales the wall and floor bitmaps to its cell size. On each frame, draw paints
 * the moving background and the path, and drawInfoGame paints the score text and advances deltaT
 * while play is running. The timer thread counts game time and, the first time it sees the game
 * has ended, updates and saves the record. State is shared through static fields with GamePath,
 * MainGamePanel and SurfaceActivity.
 */
package com.dalvedor.rollingball;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SurfaceGame {

	/**
	 * Reset to 0 by startNewGame and grown by drawInfoGame once per call while play runs, faster
	 * in later quarters of the path.
	 */
	public static float deltaT = 0;
	/**
	 * Set false while a maze is being rebuilt so draw skips gamePath, and true once generation is
	 * done.
	 */
	public static boolean gameIsGenerated = false;
	/**
	 * Runs the task from startTimerLoopGame every timingTimer ms on the timer's own thread.
	 */
	public final Timer timerloop = new Timer();
	private final Random rand = new Random();
	/**
	 * Static so the clock music player outlives a single game; setMultimediaGame makes it loop.
	 */
	private static MediaPlayer mediasound = null;
	public GamePath gamePath;

	public boolean onPause = false;

	/**
	 * Set in generateMaze: 30, 28, 26 or 24 for short paths by difficulty, 100 for long ones;
	 * passed to GamePath and used for the speed tiers.
	 */
	private int screenMultiplier;

	/**
	 * Static, reset to 0 per game and compared with bestRecord once the game ends.
	 */
	public static int currentScore = 0;
	private int bestRecord;

	// text attributes
	private int yTextFirstRow, xTextRow;
	private int FONT_SIZE1;
	private int FONT_SIZE2;
	private int FONT_SIZE3;
	private Rect bounds = new Rect();

	/**
	 * Each pt paint fills the text and its ptB partner draws the same text one pixel away first,
	 * giving a coloured shadow.
	 */
	private Paint pt1 = new Paint();
	private Paint ptB1 = new Paint();
	private Paint pt2 = new Paint();
	private Paint ptB2 = new Paint();
	private Paint pt3 = new Paint();
	private Paint ptB3 = new Paint();

	/**
	 * totalEnlapsedTime counts 500 ms ticks; enlapsedTime goes up once every quote ticks, so once
	 * per second; startTime is in ticks, so EASY's 5 waits 2.5 s before scrolling.
	 */
	private int totalEnlapsedTime = 0;
	private int enlapsedTime = 0;
	private int startTime = 0;
	private final int timingTimer = 500;
	private final int quote = 2;

	private int restartX;
	private int restartY;

	private final Paint penCircle = new Paint();

	/**
	 * Set by the timer when the final score beats the record; read by drawInfoGame to show the
	 * record banner.
	 */
	private boolean newBestRecord = false;

	/**
	 * Makes the end-of-game record check run once per game; startNewGame sets it back to true.
	 */
	private boolean firstTimeSound = true;

	private MainGamePanel mainGamePanel;

	private int OFFSET_TEXT = 1;

	public static String FILENAME;
	
	/**
	 * Positions of the three drifting clouds; each unitCLoud value is how far its cloud moves left
	 * per frame.
	 */
	private float xCloud = 0;
	private float yCloud = 0;
	private float xCloud1 = 0;
	private float yCloud1 = 0;
	private float xCloud2 = 0;
	private float yCloud2 = 0;
	private float unitCLoud = 0;
	private float unitCLoud1 = 0;
	private float unitCLoud2 = 0;
	/**
	 * While true, drawInfoGame stops growing deltaT; generateMaze clears it.
	 */
	public static boolean deltaStop = false;
	/**
	 * Per-frame growth of deltaT, picked in startNewGame from screen width and difficulty.
	 */
	public static float deltaVariation = 1;


	public static int countInterstitial = 0;
	//costructor
	public SurfaceGame(MainGamePanel mainGamePanel) {

		// The panel must be stored first because startNewGame and initialize use it; FILENAME must
		// be set before loadRecordFromFile builds the record file name.
		this.mainGamePanel = mainGamePanel;
		
		// Short and long paths get different base names, so each keeps its own record files.
		if(MainGamePanel.TYPEPATH==MainGamePanel.SHORT)
			FILENAME = "RollingBallShort";
		else
			FILENAME = "RollingBall";

		// initialize sets startTime, fonts and the restart button position that later drawing
		// relies on.
		initialize();
		startNewGame();
		startTimerLoopGame();
		loadRecordFromFile();
	}

	/**
	 * Clearing gameIsGenerated first keeps draw from painting gamePath while generateMaze replaces
	 * it.
	 */
	public void startNewGame() {
		gameIsGenerated = false;
		newBestRecord = false;

		SurfaceActivity.loadADS();
		SurfaceActivity.show = false;

		mainGamePanel.setBall();
		GamePath.endGame = false;
		GamePath.foundSolution = false;
		
		// Scroll step scales with screen width; on a 1080 px screen EASY gives 1080/400 = 2.7 px
		// per frame and MEDIUM about 3.09.
		if(MainGamePanel.DIFFICULTY==MainGamePanel.EASY)
			deltaVariation= ((float) SurfaceActivity.SCREEN_WIDTH/400);
		else if(MainGamePanel.DIFFICULTY==MainGamePanel.MEDIUM)
			deltaVariation= ((float) SurfaceActivity.SCREEN_WIDTH/350);
		else if(MainGamePanel.DIFFICULTY==MainGamePanel.HARD)
			deltaVariation= ((float) SurfaceActivity.SCREEN_WIDTH/345);
		else
			deltaVariation= ((float) SurfaceActivity.SCREEN_WIDTH/340);
		
		// Counters go back to zero so the start delay and the one-second message delay apply
		// again.
		totalEnlapsedTime=0;
		enlapsedTime=0;
		deltaT = 0f;

		generateMaze();

		onPause = false;
		currentScore = 0;
		gameIsGenerated = true;
		firstTimeSound = true;

		if (MainMenuActivity.SOUND_ON)
			Multimedia.soundPool.play(3, 1, 1, 1, 0, 1f);
	}

	/**
	 * Difficulty picks how many timer ticks pass before scrolling begins; an unmatched value
	 * leaves startTime at its previous value.
	 */
	private void initialize() {

		switch (MainGamePanel.DIFFICULTY) {
		case MainGamePanel.EASY:
			startTime = 5;
			break;

		case MainGamePanel.MEDIUM:
			startTime = 6;
			break;

		case MainGamePanel.HARD:
			startTime = 7;
			break;

		case MainGamePanel.STRONG:
			startTime = 9;
			break;
		}

		// All text sizes follow screen width; at 1080 px the first row sits at y 27, x 10, and the
		// fonts are 72, 24 and 43 px.
		this.yTextFirstRow = SurfaceActivity.SCREEN_WIDTH / 40;
		this.xTextRow = SurfaceActivity.SCREEN_WIDTH / 100;
		this.FONT_SIZE1 = SurfaceActivity.SCREEN_WIDTH / 15;
		this.FONT_SIZE2 = SurfaceActivity.SCREEN_WIDTH / 45;
		this.FONT_SIZE3 = SurfaceActivity.SCREEN_WIDTH / 25;

		Typeface tf1 = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		this.pt1.setTextSize(FONT_SIZE1);
		this.pt1.setTypeface(tf1);
		this.pt1.setColor(Color.WHITE);
		this.pt1.setAntiAlias(true);

		this.ptB1.setTextSize(FONT_SIZE1);
		this.ptB1.setTypeface(tf1);
		this.ptB1.setColor(Color.RED);
		this.ptB1.setAntiAlias(true);

		this.pt2.setTextSize(FONT_SIZE2);
		this.pt2.setTypeface(tf1);
		this.pt2.setColor(Color.rgb(30, 30, 30));
		this.pt2.setAntiAlias(true);

		this.ptB2.setTextSize(FONT_SIZE2);
		this.ptB2.setTypeface(tf1);
		this.ptB2.setColor(Color.WHITE);
		this.ptB2.setAntiAlias(true);

		this.pt3.setTextSize(FONT_SIZE3);
		this.pt3.setTypeface(tf1);
		this.pt3.setColor(Color.BLACK);
		this.pt3.setAntiAlias(true);

		this.ptB3.setTextSize(FONT_SIZE3);
		this.ptB3.setTypeface(tf1);
		this.ptB3.setColor(Color.YELLOW);
		this.ptB3.setAntiAlias(true);

		
		// Integer divisions happen before storing into floats, so the start positions are whole
		// pixels.
		xCloud = SurfaceActivity.SCREEN_WIDTH/3;
		yCloud = SurfaceActivity.SCREEN_HEIGHT/10;
		xCloud1 = (SurfaceActivity.SCREEN_WIDTH/5)*4;
		yCloud1 = (SurfaceActivity.SCREEN_HEIGHT/4)*3;
		xCloud2 = SurfaceActivity.SCREEN_WIDTH;
		yCloud2 = (SurfaceActivity.SCREEN_HEIGHT/2);
		
		// At 1080 px the clouds move 0.36, 0.216 and 1.08 px per frame.
		unitCLoud = (SurfaceActivity.SCREEN_WIDTH/3000f);
		unitCLoud1 = (SurfaceActivity.SCREEN_WIDTH/5000f);
		unitCLoud2 = (SurfaceActivity.SCREEN_WIDTH/1000f);

		// Centres the restart bitmap horizontally and places it near the bottom, offset by its
		// width plus 5 px.
		this.restartX = SurfaceActivity.SCREEN_WIDTH / 2 + (-Multimedia.restart.getWidth() / 2);
		this.restartY = SurfaceActivity.SCREEN_HEIGHT - Multimedia.restart.getWidth() - 5;

		// MediaPlayer.create can return null, so start is only called on a real player.
		if (MainMenuActivity.SOUND_ON) {
			setMultimediaGame(MediaPlayer.create(mainGamePanel.getContext(), R.raw.clock));
			if (getMultimediaGame() != null)
				getMultimediaGame().start();
		}

		this.penCircle.setAntiAlias(true);
		this.penCircle.setStrokeWidth(1);

	}

	/**
	 * Swaps the wall and floor bitmaps for ones scaled to the new cell size; the earlier set is
	 * recycled first to free its pixel memory.
	 */
	private void setRightDimensionByDifficult(int segmentSize, int arrSize) {
		// recycle the images scaled for the previous game
		if (Multimedia.wv != null) {
			Multimedia.wv.recycle();
			Multimedia.wh.recycle();

			Multimedia.f0.recycle();
			Multimedia.f1.recycle();
			Multimedia.f2.recycle();
			Multimedia.f3.recycle();
			Multimedia.f4.recycle();
			Multimedia.f5.recycle();
			Multimedia.f6.recycle();
			Multimedia.f7.recycle();
			Multimedia.f8.recycle();
			Multimedia.f9.recycle();
			Multimedia.f10.recycle();
			Multimedia.f11.recycle();

			Multimedia.wv = null;
			Multimedia.wh = null;

			Multimedia.f0 = null;
			Multimedia.f1 = null;
			Multimedia.f2 = null;
			Multimedia.f3 = null;
			Multimedia.f4 = null;
			Multimedia.f5 = null;
			Multimedia.f6 = null;
			Multimedia.f7 = null;
			Multimedia.f8 = null;
			Multimedia.f9 = null;
			Multimedia.f10 = null;
			Multimedia.f11 = null;
		}

		// Vertical walls are one thirtieth of a cell wide but at least 1 px; for a 90 px cell that
		// is 3 px wide and one cell tall.
		Multimedia.wv = this.getImage(R.drawable.wallv, (segmentSize / 30 >= 1 ? segmentSize / 30 : 1), arrSize);
		Multimedia.wh = this.getImage(R.drawable.wallh, segmentSize, (arrSize / 30 >= 1 ? arrSize / 30 : 1));

		Multimedia.f0 = this.getImage(R.drawable.f0, segmentSize, arrSize);
		Multimedia.f1 = this.getImage(R.drawable.f1, segmentSize, arrSize);
		Multimedia.f2 = this.getImage(R.drawable.f2, segmentSize, arrSize);
		Multimedia.f3 = this.getImage(R.drawable.f3, segmentSize, arrSize);
		Multimedia.f4 = this.getImage(R.drawable.f4, segmentSize, arrSize);
		Multimedia.f5 = this.getImage(R.drawable.f5, segmentSize, arrSize);
		Multimedia.f6 = this.getImage(R.drawable.f6, segmentSize, arrSize);
		Multimedia.f7 = this.getImage(R.drawable.f7, segmentSize, arrSize);
		Multimedia.f8 = this.getImage(R.drawable.f8, segmentSize, arrSize);
		Multimedia.f9 = this.getImage(R.drawable.f9, segmentSize, arrSize);
		Multimedia.f10 = this.getImage(R.drawable.f10, segmentSize, arrSize);
		Multimedia.f11 = this.getImage(R.drawable.f11, segmentSize, arrSize);
	}

	/**
	 * Decodes in RGB_565, two bytes per pixel and no alpha, then scales to the requested size with
	 * filtering; float sizes are cut to int.
	 */
	private Bitmap getImage(int nameImage, float sizeX, float sizeY) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bmp = BitmapFactory.decodeResource(this.mainGamePanel.getResources(), nameImage, options);
		return Bitmap.createScaledBitmap(bmp, (int) sizeX, (int) sizeY, true);// riscalo il bitmap
	}

	/**
	 * Cells are square in width: EASY on 1080x1920 gives 12 columns of 90 px, 1920/90 = 21 rows,
	 * and a row height of 1920/21 = 91 px, which spreads the leftover height.
	 */
	public void generateMaze() {

		switch (MainGamePanel.DIFFICULTY) {
		case MainGamePanel.EASY:
			
			if(MainGamePanel.TYPEPATH==MainGamePanel.SHORT)
				screenMultiplier=30;
			else
				screenMultiplier=100;

			this.gamePath = new GamePath(12, (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 12)), screenMultiplier);
			setRightDimensionByDifficult(SurfaceActivity.SCREEN_WIDTH / 12, SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 12)));
			break;

		case MainGamePanel.MEDIUM:
			
			if(MainGamePanel.TYPEPATH==MainGamePanel.SHORT)
				screenMultiplier=28;
			else
				screenMultiplier=100;

			this.gamePath = new GamePath(15, (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 15)), screenMultiplier);
			setRightDimensionByDifficult(SurfaceActivity.SCREEN_WIDTH / 15, SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 15)));
			break;

		case MainGamePanel.HARD:

			if(MainGamePanel.TYPEPATH==MainGamePanel.SHORT)
				screenMultiplier=26;
			else
				screenMultiplier=100;

			this.gamePath = new GamePath(18, (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 18)), screenMultiplier);
			setRightDimensionByDifficult(SurfaceActivity.SCREEN_WIDTH / 18, SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 18)));
			break;

		case MainGamePanel.STRONG:
			
			if(MainGamePanel.TYPEPATH==MainGamePanel.SHORT)
				screenMultiplier=24;
			else
				screenMultiplier=100;

			this.gamePath = new GamePath(22, (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 22)), screenMultiplier);
			setRightDimensionByDifficult(SurfaceActivity.SCREEN_WIDTH / 22, SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_HEIGHT / (SurfaceActivity.SCREEN_WIDTH / 22)));
			break;
		}

		// The maze is generated only after the bitmaps are rescaled, and scrolling is re-enabled
		// for the new game.
		this.gamePath.generate();
		SurfaceGame.deltaStop = false;
	}

	public void draw(Canvas canvas) {
		 this.drawBackground(canvas);

		if (gameIsGenerated)
			this.gamePath.drawPath(canvas);
	}

	/**
	 * One frame in fifteen on average also paints a random circle with alpha 50 to 204 and a
	 * radius from SCREEN_HEIGHT/30 up to that plus SCREEN_HEIGHT/20 minus 1.
	 */
	public void drawBackground(Canvas canvas) {
		canvas.drawBitmap(Multimedia.cloud3, (SurfaceActivity.SCREEN_WIDTH / 2) + (-Multimedia.cloud3.getWidth() / 2), (SurfaceActivity.SCREEN_HEIGHT / 2) + (-Multimedia.cloud3.getHeight() / 2), null);

		if (this.rand.nextInt(15) == 0) {
			this.penCircle.setColor(Color.argb(this.rand.nextInt(155) + 50, this.rand.nextInt(255), this.rand.nextInt(255), this.rand.nextInt(255)));
			canvas.drawCircle(this.rand.nextInt(SurfaceActivity.SCREEN_WIDTH), this.rand.nextInt(SurfaceActivity.SCREEN_HEIGHT), this.rand.nextInt(SurfaceActivity.SCREEN_HEIGHT / 20) + SurfaceActivity.SCREEN_HEIGHT / 30, this.penCircle);
		}
		
		this.drawAsteroid(canvas);
	}

	
	
	/**
	 * Rotation and scale of the two spinning clouds, kept across frames and reset when each
	 * respawns.
	 */
	private float angle1 = 0, angle2= 0;
	private float scale1 = 1, scale2= 1;
	Matrix matrix = new Matrix();
	
	/**
	 * Post operations apply in order: move the bitmap's centre to the origin, rotate, scale, then
	 * move it to the focus point, so focusX and focusY mark the drawn centre.
	 */
	public void drawRotatedBitmap(Canvas canvas, Bitmap bm, float degrees, float focusX, float focusY, float scaleFactor){
		
		matrix.reset();
		matrix.postTranslate( -bm.getWidth()/2, -bm.getHeight()/2);
		matrix.postRotate(degrees);
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postTranslate(focusX,focusY);
		
		canvas.drawBitmap(bm, matrix, null );
	}
	
	/**
	 * Each cloud moves left once per frame; when it is fully off the left edge it respawns past
	 * the right edge at a random y in the top 70% of the screen.
	 */
	private void drawAsteroid(Canvas canvas){
		
		xCloud2 -= unitCLoud2;
		
		if (xCloud2 < -Multimedia.cloud2.getWidth()){
			xCloud2 = SurfaceActivity.SCREEN_WIDTH*1.7f;
			yCloud2 = this.rand.nextInt((int) (SurfaceActivity.SCREEN_HEIGHT*0.7f));
		}
		
		canvas.drawBitmap(Multimedia.cloud2, xCloud2, yCloud2, null);
		
		xCloud -= unitCLoud;
		
		// The first cloud also respawns once shrunk to nearly nothing; from 1.6 at 0.00015 per
		// frame that takes about 10,660 frames.
		if (scale1<0.001 || xCloud < -Multimedia.cloud.getWidth()){
			xCloud = SurfaceActivity.SCREEN_WIDTH*1.6f;
			yCloud = this.rand.nextInt((int) (SurfaceActivity.SCREEN_HEIGHT*0.7f));
			angle1 = 0;
			
			scale1 = 1.6f;
		}
		angle1 += 0.15;
		scale1 -= 0.00015;
		drawRotatedBitmap(canvas, Multimedia.cloud, angle1, xCloud, yCloud, scale1);
		

		xCloud1 -= unitCLoud1;
		
		if (xCloud1 < -Multimedia.cloud1.getWidth()){
			xCloud1 = SurfaceActivity.SCREEN_WIDTH*1.3f;
			yCloud1 = this.rand.nextInt((int) (SurfaceActivity.SCREEN_HEIGHT*0.7f));
			angle2 = 0;

			scale2 = 1.5f;
		}
		
		angle2 += 0.1;
		scale2 -= 0.00005;
		drawRotatedBitmap(canvas ,Multimedia.cloud1, angle2, xCloud1, yCloud1, scale2);
	}
	
	
	/**
	 * Score is drawn at the left and Record right-aligned using its measured bounds; each text is
	 * drawn shadow first, then fill.
	 */
	public void drawInfoGame(Canvas canvas) {
		this.pt2.getTextBounds("Score " + currentScore, 0, ("Score " + currentScore).length(), this.bounds);
		canvas.drawText("Score " + currentScore, this.xTextRow + this.OFFSET_TEXT, this.yTextFirstRow - this.OFFSET_TEXT, this.ptB2);
		canvas.drawText("Score " + currentScore, this.xTextRow, this.yTextFirstRow, this.pt2);

		this.pt2.getTextBounds("Record " + this.bestRecord, 0, ("Record " + this.bestRecord).length(), this.bounds);
		canvas.drawText("Record " + this.bestRecord, (SurfaceActivity.SCREEN_WIDTH - this.bounds.width() - this.xTextRow + this.OFFSET_TEXT), this.yTextFirstRow - this.OFFSET_TEXT, this.ptB2);
		canvas.drawText("Record " + this.bestRecord, (SurfaceActivity.SCREEN_WIDTH - this.bounds.width() - this.xTextRow), this.yTextFirstRow, this.pt2);

		// End messages need more than 3 counted seconds; enlapsedTime stops growing once the game
		// ends, so games that end sooner show none.
		if (this.enlapsedTime > 3) {

			if (GamePath.foundSolution) {
				this.pt1.getTextBounds("Congratulations!", 0, "Congratulations!".length(), this.bounds);
				canvas.drawText("Congratulations!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2) + 1, SurfaceActivity.SCREEN_HEIGHT / 2 + (-this.bounds.height() / 2) - 1, this.ptB1);
				canvas.drawText("Congratulations!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2), SurfaceActivity.SCREEN_HEIGHT / 2 + (-this.bounds.height() / 2), this.pt1);

				if (this.newBestRecord) {
					this.pt3.getTextBounds("NEW RECORD!", 0, "NEW RECORD!".length(), this.bounds);
					canvas.drawText("NEW RECORD!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2) + 1, SurfaceActivity.SCREEN_HEIGHT / 2 + (this.bounds.height() - 1), this.ptB3);
					canvas.drawText("NEW RECORD!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2), SurfaceActivity.SCREEN_HEIGHT / 2 + this.bounds.height(), this.pt3);
				}
			} else if (GamePath.endGame) {
				this.pt1.getTextBounds("GAME OVER!", 0, "GAME OVER!".length(), this.bounds);
				canvas.drawText("GAME OVER!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2) + 1, SurfaceActivity.SCREEN_HEIGHT / 2 + (-this.bounds.height() / 2) - 1, this.ptB1);
				canvas.drawText("GAME OVER!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2), SurfaceActivity.SCREEN_HEIGHT / 2 + (-this.bounds.height() / 2), this.pt1);

				if (this.newBestRecord) {
					this.pt3.getTextBounds("NEW RECORD!", 0, "NEW RECORD!".length(), this.bounds);
					canvas.drawText("NEW RECORD!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2) + 1, SurfaceActivity.SCREEN_HEIGHT / 2 + (this.bounds.height() - 1), this.ptB3);
					canvas.drawText("NEW RECORD!", SurfaceActivity.SCREEN_WIDTH / 2 + (-this.bounds.width() / 2), SurfaceActivity.SCREEN_HEIGHT / 2 + this.bounds.height(), this.pt3);
				}
			}
		}

		// The play icon shows only while paused with the game still running; handleActionDown
		// tests taps against the same centred box.
		if (this.onPause && !GamePath.endGame && !GamePath.foundSolution)
			canvas.drawBitmap(Multimedia.play, SurfaceActivity.SCREEN_WIDTH / 2 + (-Multimedia.play.getWidth() / 2), SurfaceActivity.SCREEN_HEIGHT / 2 + (-Multimedia.play.getHeight() / 2), null);

		if (GamePath.endGame || GamePath.foundSolution) {

			canvas.drawBitmap(Multimedia.restart, this.restartX, this.restartY, null);
		} else {
			// Tiers split the distance SCREEN_WIDTH*(screenMultiplier-1) into quarters: for 1080
			// px and multiplier 30 that is 31320, so steps are x1 below 7830, x1.25 below 15660,
			// x1.5 below 23490, then x1.7; growth is per draw call, so speed follows frame rate.
			if (this.onPause == false && this.totalEnlapsedTime > this.startTime && !deltaStop) {

				// the scroll speeds up as the game goes on
				if(deltaT < (SurfaceActivity.SCREEN_WIDTH*(screenMultiplier - 1))/4)
					deltaT += deltaVariation;
				else if(deltaT < (SurfaceActivity.SCREEN_WIDTH*(screenMultiplier - 1))/4*2)
					deltaT += deltaVariation*1.25f;
			    else if(deltaT < (SurfaceActivity.SCREEN_WIDTH*(screenMultiplier - 1))/4*3)
					deltaT += deltaVariation*1.5f;
			    else
			    	deltaT += deltaVariation*1.7f;
			}
		}
	}

	/**
	 * The first tick runs at once, then every 500 ms on the timer thread, which shares these
	 * fields with drawing without locking.
	 */
	public void startTimerLoopGame() {

		this.timerloop.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (!onPause && !GamePath.endGame && !GamePath.foundSolution) {
					totalEnlapsedTime++;

					// With quote 2, enlapsedTime counts whole seconds of unpaused play.
					if (totalEnlapsedTime % quote == 0) {
						enlapsedTime += 1;
					}
				}
				if (GamePath.endGame || GamePath.foundSolution) {
					// saveFileRecord declares a checked exception, so the record update sits in a
					// try.
					try {

						if (firstTimeSound) {
							firstTimeSound = false;

							// Sound 1 plays, then the new best is stored in memory and written to
							// the record file.
							if (currentScore > bestRecord) {// new record
								newBestRecord = true;

								if (MainMenuActivity.SOUND_ON)
									Multimedia.soundPool.play(1, 1, 1, 1, 0, 1f);

								bestRecord = currentScore;
								saveFileRecord(bestRecord);
							}
						}

					} catch (Exception e) {
					}
				}
			}
		}, 0, timingTimer);
	}
	
	/**
	 * A tap in the centred play-icon box resumes a paused game; the restart test is nested inside
	 * that box's horizontal span, so a restart needs x in both spans and y at or below restartY.
	 */
	public void handleActionDown(int eventX, int eventY) throws InterruptedException {

		if (eventX >= SurfaceActivity.SCREEN_WIDTH / 2 + (-Multimedia.play.getWidth() / 2) && eventX <= SurfaceActivity.SCREEN_WIDTH / 2 + Multimedia.play.getWidth() / 2) {
			if (eventY >= SurfaceActivity.SCREEN_HEIGHT / 2 + (-Multimedia.play.getHeight() / 2) && eventY <= SurfaceActivity.SCREEN_HEIGHT / 2 + Multimedia.play.getHeight() / 2) {
				if (this.onPause) {
					this.onPause = false;
				}
			}
			// reset
			else if ((GamePath.endGame || GamePath.foundSolution) && eventX >= this.restartX && eventX <= this.restartX + Multimedia.restart.getWidth()
					&& eventY >= this.restartY) {
				// One restart in twenty on average calls testRate; the others show an interstitial
				// and load the next one.
				if (this.rand.nextInt(20) == 0)
					mainGamePanel.surfaceActivity.testRate();
				else{
					SurfaceActivity.displayInterstitial();
					SurfaceActivity.loadADSInterstitial();
				}
				
				System.gc();
				
				// Set false before startNewGame so drawing skips the old path right away.
				SurfaceGame.gameIsGenerated = false;
				this.startNewGame();
			}
		}
	}

	public static MediaPlayer getMultimediaGame() {
		return mediasound;
	}

	/**
	 * Looping is enabled only for a non-null player.
	 */
	public static void setMultimediaGame(MediaPlayer aMultimediaGame) {
		mediasound = aMultimediaGame;
		if (mediasound != null) {
			mediasound.setLooping(true);
		}
	}

	/**
	 * Reads the first line of FILENAME plus the difficulty value plus ".txt" in the external
	 * storage root; a missing file, empty file or non-number leaves bestRecord unchanged.
	 */
	public void loadRecordFromFile() {

		File root = Environment.getExternalStorageDirectory();//path of file
		File recordFile = new File(root, FILENAME+(MainGamePanel.DIFFICULTY)+".txt");

		if (recordFile.exists()) {

			try (BufferedReader br = new BufferedReader(new FileReader(recordFile))) {

				this.bestRecord = Integer.parseInt(br.readLine());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Overwrites the same file that loadRecordFromFile reads with the score as decimal text; write
	 * errors are ignored, so the record then lasts only in memory.
	 */
	public void saveFileRecord(int newRecord) throws FileNotFoundException {

		try {

			File root = Environment.getExternalStorageDirectory();
			File recordFile = new File(root, FILENAME+(MainGamePanel.DIFFICULTY)+".txt");//file name
			try (FileWriter writer = new FileWriter(recordFile)) {
				writer.write(String.valueOf(newRecord));
				writer.flush();
			}

		} catch (IOException e) {
		}
	}
}
