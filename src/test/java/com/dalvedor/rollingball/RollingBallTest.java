/*
 * Robolectric tests that play the game the way a player does. Each test calls start(), which first
 * tears down any earlier game, then opens the menu, clicks the given controls, launches the
 * SurfaceActivity from the intent the menu started, and creates its surface by hand. tilt feeds
 * accelerometer readings, frame renders one frame and returns what was drawn, and placeBall
 * teleports the ball to a cell. Results are read from static fields of GamePath, SurfaceGame and
 * MainGamePanel. Those fields outlive a single game, so each check must come after the start() it
 * refers to.
 */
package com.dalvedor.rollingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Stack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game as a player meets it on a 1080x1920 phone: the menu opens the game screen, and
 * Robolectric does the host's part (accelerometer readings, touches, frames rendered on a Canvas).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RollingBallTest {

	/**
	 * The accelerometer that tilt() sends readings through; setUp adds it to the host.
	 */
	private SensorManager sensors;
	/**
	 * Stays null until start(), so tearDown skips tests that never opened a game.
	 */
	private ActivityController<SurfaceActivity> game;
	private MainGamePanel panel;

	@Before
	public void setUp() {
		// Gives every media source some info, so the game's MediaPlayers can be prepared and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor returns null, and neither the game nor tilt() has
		// an accelerometer to use.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// These statics survive from one game to the next, and the menu toggles them. Each test
		// starts with both on, so a click on a checkbox always turns it off.
		MainMenuActivity.SOUND_ON = true;
		MainMenuActivity.VIBRATION_ON = true;
	}

	@After
	public void tearDown() {
		// the host's part: the surface goes with the activity
		if (game != null) {
			// The surface is destroyed before the activity, in the order the host would use;
			// onDestroy then cancels the game's timer.
			panel.surfaceDestroyed(panel.getHolder());
			game.pause().stop().destroy();
		}
	}

	/** Opens the menu, clicks the given controls in it and opens the game screen that it starts. */
	private void start(int... clicks) {
		// Some tests start several games, and the earlier one must be shut down first.
		tearDown();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvedor.rollingball");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launcher).setup().get();
		for (int id : clicks)
			menu.findViewById(id).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), launcher.getComponent().getClassName());
		assertEquals(SurfaceActivity.class.getName(), started.getComponent().getClassName());
		game = Robolectric.buildActivity(SurfaceActivity.class, started).setup();
		panel = (MainGamePanel) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		// Takes the place of the host's surface callback, which is what begins play and the clock
		// sound.
		panel.surfaceCreated(panel.getHolder());
	}

	/**
	 * x is the left/right tilt and y the top/bottom tilt, as the tests use them; z is about one g.
	 */
	private void tilt(float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 9.8f }).build());
	}

	/** Renders one frame and tells what it drew: the bitmaps by their resource, then the texts. */
	private String frame() {
		// A Canvas with no bitmap; its shadow records bitmaps by resource name, such as
		// "drawable/f0", plus every text drawn.
		Canvas canvas = new Canvas();
		panel.render(canvas);
		StringBuilder drawn = new StringBuilder(shadowOf(canvas).getDescription());
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.append('\n').append(shadowOf(canvas).getDrawnTextEvent(i).text);
		return drawn.toString();
	}

	/** Renders frames at 30 a second, as the game thread would, for the given time. */
	private void play(long millis) throws InterruptedException {
		// Runs by wall-clock time, since scrolling and the start delay follow real time and not
		// the number of frames.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(33))
			frame();
	}

	/** Puts the ball at rest on the centre of a cell, x pixels from its left edge. */
	private void placeBall(Cell cell, float x) {
		// Cells are squares unitY pixels on a side, shifted left by the scroll. For example, with
		// unitY 90, cell x 3, x 45 and deltaT 0, px is 315.
		float px = cell.Position().x * GamePath.unitY + x - SurfaceGame.deltaT;
		float py = cell.Position().y * GamePath.unitY + GamePath.unitY / 2;
		// Converts pixels to the ball's metres about the panel origin. Screen y grows downward, so
		// it is negated.
		MainGamePanel.ballMovement = new BallMovement((px - MainGamePanel.xOrigin) / MainGamePanel.metersToPixelsX,
				-(py - MainGamePanel.yOrigin) / MainGamePanel.metersToPixelsY);
		// A level reading keeps the ball still, and the frame lets the game check the cell, its
		// score and the end of the round.
		tilt(0, 0);
		frame();
	}

	private void placeBall(int pathIndex) {
		placeBall(GamePath.stackPath.get(pathIndex), GamePath.unitY / 2);
	}

	/** Puts the ball on the first cell of the maze that is not on the path. */
	private void leaveThePath() {
		// Scans column by column, so the cell chosen depends only on the maze.
		for (Cell[] column : GamePath.maze)
			for (Cell cell : column)
				if (!GamePath.stackPath.contains(cell)) {
					placeBall(cell, GamePath.unitY / 2);
					return;
				}
		// Reached only if the path covers every cell.
		throw new AssertionError();
	}

	private void touch(int x, int y) {
		// Only a down event is sent; that is enough for the game's tap handling.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private File recordFile(String name) {
		// Records are kept on external storage, one file per path length and difficulty, such as
		// RollingBallShort1.txt for short easy.
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	// ---------------- one test a job ----------------

	@Test
	public void theMenuStartsTheChosenGame() {
		start(R.id.long_path, R.id.hard);

		assertEquals(MainGamePanel.HARD, MainGamePanel.DIFFICULTY);
		assertEquals(MainGamePanel.LONG, MainGamePanel.TYPEPATH);
		// The opening cells use floor f0.
		assertTrue(frame().contains("drawable/f0"));
	}

	@Test
	public void aNewGameHasAPathAcrossTheMazeThatScrollsAfterTheStartDelay() throws Exception {
		start(R.id.easy);
		Stack<Cell> path = GamePath.stackPath;
		assertEquals(0, path.get(0).Position().x);
		// The path runs from column 0 to the column width - 2.
		assertEquals(GamePath.width - 2, path.get(path.size() - 1).Position().x);

		play(1000);
		// For the first second nothing scrolls.
		assertEquals(0f, SurfaceGame.deltaT, 0f);
		play(3000);
		assertTrue(SurfaceGame.deltaT > 0);
	}

	@Test
	public void tiltMovesTheBallUntilAWallStopsIt() {
		start(R.id.long_path, R.id.strong);
		Cell first = GamePath.stackPath.get(0);
		float x = MainGamePanel.ballMovement.getPosX(), y = MainGamePanel.ballMovement.getPosY();
		// it starts on the centre of the first path cell, whose walls are all closed but the right one
		assertEquals(GamePath.unitY / 2, x, 1f);
		assertEquals((first.Position().y + 0.5f) * GamePath.unitY, y, 1f);
		tilt(0, 0);
		frame();

		tilt(0, -5f); // top edge down
		for (int i = 0; i < 10; i++)
			frame();
		// The top wall is closed, so tilting toward it leaves y unchanged.
		assertEquals(y, MainGamePanel.ballMovement.getPosY(), 0.01f);

		tilt(-5f, 0); // right edge down
		for (int i = 0; i < 3; i++)
			frame();
		// The right wall is open, so in three frames the ball leaves the first cell.
		assertTrue(MainGamePanel.ballMovement.getPosX() > GamePath.unitY);
		assertEquals(y, MainGamePanel.ballMovement.getPosY(), 0.01f);
	}

	@Test
	public void leavingThePathIsGameOverAndTheScoreIsTheFurthestCellReached() throws Exception {
		start(R.id.easy);
		Thread.sleep(4500); // the end message shows after 3 s of play; no frame, so no scroll
		placeBall(5);
		// Going back to cell 2 keeps the score at 5, the furthest cell reached.
		placeBall(2);
		assertEquals(5, SurfaceGame.currentScore);
		assertFalse(GamePath.endGame);

		leaveThePath();
		assertTrue(GamePath.endGame);
		assertTrue(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.out));
		String drawn = frame();
		assertTrue(drawn.contains("GAME OVER!"));
		assertTrue(drawn.contains("drawable/restart"));
		// Leaving the path does not change the score.
		assertEquals(5, SurfaceGame.currentScore);
	}

	@Test
	public void theLastPathCellWins() throws Exception {
		start(R.id.medium);
		Thread.sleep(4500);
		int last = GamePath.stackPath.size() - 1;
		placeBall(last);

		assertTrue(GamePath.foundSolution);
		assertFalse(GamePath.endGame);
		// A win scores the index of the last cell.
		assertEquals(last, SurfaceGame.currentScore);
		assertTrue(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.win));
		assertTrue(frame().contains("Congratulations!"));
	}

	@Test
	public void aBetterScoreIsSavedAsTheRecordOfItsGameAndReadBackByTheNext() throws Exception {
		start(R.id.easy);
		placeBall(7);
		leaveThePath();
		play(1200); // the game's timer saves it

		// The record is saved as decimal text.
		assertEquals("7", new String(Files.readAllBytes(recordFile("RollingBallShort1.txt").toPath())));
		start(R.id.easy);
		assertTrue(frame().contains("Record 7"));
	}

	@Test
	public void pauseShowsPlayThatResumesAndRestartStartsANewGame() {
		start(R.id.easy);
		// Pausing sets onPause, so a play button is drawn until a tap resumes the game.
		game.pause().resume();
		assertTrue(frame().contains("drawable/play"));
		touch(SurfaceActivity.SCREEN_WIDTH / 2, SurfaceActivity.SCREEN_HEIGHT / 2);
		assertFalse(frame().contains("drawable/play"));

		Stack<Cell> path = GamePath.stackPath;
		placeBall(3);
		leaveThePath();
		// A tap near the bottom on the end screen starts a new game, with a fresh path Stack and
		// score 0.
		touch(SurfaceActivity.SCREEN_WIDTH / 2, SurfaceActivity.SCREEN_HEIGHT - 10);
		assertFalse(GamePath.endGame);
		assertEquals(0, SurfaceGame.currentScore);
		assertNotSame(path, GamePath.stackPath);
	}

	/** Rolls the ball right out of the first cell and back, against its left wall. */
	private void bump() {
		// Three frames tilted right take the ball out of the first cell; ten frames tilted left
		// bring it back against the closed left wall.
		tilt(-5f, 0);
		for (int i = 0; i < 3; i++)
			frame();
		tilt(5f, 0);
		for (int i = 0; i < 10; i++)
			frame();
	}

	@Test
	public void soundAndVibrationFollowTheMenu() {
		// setUp turned both on, so these clicks turn them off before the game starts.
		start(R.id.sound, R.id.vibration, R.id.easy); // both off
		assertFalse(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.start));
		// With sound off, no clock player is made.
		assertNull(SurfaceGame.getMultimediaGame());
		bump();
		assertEquals(0, shadowOf(Multimedia.vibe).getMilliseconds());

		start(R.id.sound, R.id.vibration, R.id.easy); // both on again
		assertTrue(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.start));
		MediaPlayer clock = SurfaceGame.getMultimediaGame();
		assertTrue(clock.isPlaying());
		bump();
		// The bump on the wall gives a 20 ms vibration.
		assertEquals(20, shadowOf(Multimedia.vibe).getMilliseconds());

		panel.surfaceDestroyed(panel.getHolder()); // leaving the game screen releases its player
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(clock).getState());
		panel.surfaceCreated(panel.getHolder()); // and coming back plays a new one
		assertTrue(SurfaceGame.getMultimediaGame().isPlaying());
	}

	// ---------------- the rules the jobs rest on ----------------

	@Test
	public void pathCellsAreNeighboursWithTheirSharedWallsOpen() {
		start(R.id.strong);
		for (int i = 1; i < GamePath.stackPath.size(); i++) {
			Cell a = GamePath.stackPath.get(i - 1), b = GamePath.stackPath.get(i);
			int dx = b.Position().x - a.Position().x, dy = b.Position().y - a.Position().y;
			// Consecutive path cells are one step apart, horizontally or vertically.
			assertEquals(1, Math.abs(dx) + Math.abs(dy));
			if (dx == 1)
				assertFalse(a.RightWall || b.LeftWall);
			else if (dx == -1)
				assertFalse(a.LeftWall || b.RightWall);
			else if (dy == 1)
				assertFalse(a.DownWall || b.UpWall);
			else
				assertFalse(a.UpWall || b.DownWall);
		}
	}

	@Test
	public void theFloorBandsRunFromTheOpeningToTheGoal() {
		start(R.id.easy); // an opening of 20 cells
		int size = GamePath.stackPath.size();
		for (int i = 0; i < size; i++) {
			// The band is i / (size / 10) + 1, capped at 10. For example, with size 100, cell 20
			// gets floor 3 and cell 95 gets 10. The first 20 cells get 0 and the last cell gets
			// 11.
			int floor = i < 20 ? 0 : i == size - 1 ? 11 : Math.min(10, i / (size / 10) + 1);
			assertEquals("cell " + i, floor, GamePath.stackPath.get(i).getTypeFloor());
		}
	}

	@Test
	public void theAccelerometerFollowsTheScreenRotation() throws Exception {
		start(R.id.easy);
		// Read by reflection, since the game keeps its rotated readings private.
		Field sensorX = MainGamePanel.class.getDeclaredField("sensorX"), sensorY = MainGamePanel.class.getDeclaredField("sensorY");
		sensorX.setAccessible(true);
		sensorY.setAccessible(true);
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		// The reading (x, y) maps to (x, y), (-y, x), (-x, -y) and (y, -x) for the four rotations;
		// with (1, 2) that gives this table.
		float[][] expected = { { 1, 2 }, { -2, 1 }, { -1, -2 }, { 2, -1 } };
		for (int i = 0; i < 4; i++) {
			shadowOf(SurfaceActivity.display).setRotation(rotations[i]);
			tilt(1, 2);
			assertEquals(expected[i][0], sensorX.getFloat(panel), 0f);
			assertEquals(expected[i][1], sensorY.getFloat(panel), 0f);
		}
	}

	@Test
	public void theBallFallsOnlyMoreThan20PixelsPastTheLeftEdge() {
		start(R.id.easy);
		Cell first = GamePath.stackPath.get(0);
		// At 19 pixels past the left edge the ball is still in play; at 21 it falls.
		placeBall(first, -19);
		assertFalse(GamePath.endGame);

		placeBall(first, -21);
		assertTrue(GamePath.endGame);
		assertTrue(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.fall));
		// A fall plays only the fall sound, not the out-of-path sound.
		assertFalse(shadowOf(Multimedia.soundPool).wasResourcePlayed(R.raw.out));
	}

	@Test
	public void aRecordFileThatIsMissingOrNotANumberCountsAsNoRecordAndOnlyABetterScoreReplacesIt() throws Exception {
		File record = recordFile("RollingBall2.txt");
		start(R.id.long_path, R.id.medium);
		// A missing file counts as a record of 0.
		assertTrue(frame().contains("Record 0"));

		Files.write(record.toPath(), "ten".getBytes());
		start(R.id.long_path, R.id.medium);
		// Text that is not a number also counts as 0.
		assertTrue(frame().contains("Record 0"));

		Files.write(record.toPath(), "50".getBytes());
		start(R.id.long_path, R.id.medium);
		placeBall(8);
		leaveThePath();
		play(1200);
		// A score of 8 is below 50, so the file keeps 50.
		assertTrue(frame().contains("Record 50"));
		assertEquals("50", new String(Files.readAllBytes(record.toPath())));
	}
}
