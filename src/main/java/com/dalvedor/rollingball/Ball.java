/*
 * Simulates one ball in meter coordinates and keeps it inside a scrolling grid maze. The
 * constructor picks a damping divisor from difficulty and screen size. computePhysics then
 * advances the position each frame from tilt values. resolveCollisionWithBounds takes the ball's
 * pixel position, works out its grid cell, snaps the position back to cell centers when walls or
 * diagonal steps forbid a move, and marks the game as won, lost or scored through static fields of
 * GamePath, SurfaceGame and SurfaceActivity; oldCellX and oldCellY carry the previous cell from
 * one call to the next.
 */
package com.dalvedor.rollingball;

import android.content.res.Configuration;

public class Ball {
	/**
	 * With friction 0.9, invFriction becomes 0.1, so only a tenth of the previous step's
	 * displacement carries into the next one.
	 */
	private final float friction = 0.9f;
	/**
	 * Divisor applied to each whole Verlet displacement; a larger value makes the ball move less
	 * per frame.
	 */
	private float parAccReduction; // use for physics

	/**
	 * Pixel coordinates from the latest resolveCollisionWithBounds call; px is in screen space, so
	 * SurfaceGame.deltaT is added before the column is found.
	 */
	private float px, py;// parameters resolveCollisionWithBounds

	private float accelerationX, accelerationY;// use for physics
	/**
	 * lastPosX is the position one step back, which the Verlet update needs in order to infer
	 * velocity; x only carries the new value across the assignment.
	 */
	private float lastPosX, currentPosX, x;// use for physics
	private float lastPosY, currentPosY, y;// use for physics
	private float invFriction;// use for physics

	// 0.004f
	public static final float diameterBall = 0.004f;
	/**
	 * -horizontalBound is the meter x of column 0's left edge with no scroll, and verticalBound
	 * the meter y of row 0's top edge, as setCurrentX and setCurrentY show; both must be set
	 * before any collision test.
	 */
	public static float horizontalBound, verticalBound;
	/**
	 * Half a cell in meters per axis, added to a cell edge to reach the cell center.
	 */
	private float centerCellX, centerCellY;

	private int cellX, cellY; // current position
	/**
	 * An oldCellX of -1 means no cell has been recorded yet, so the first collision call skips all
	 * wall tests.
	 */
	private int oldCellX = -1, oldCellY;// old position
	/**
	 * Armed when the ball enters a cell that has a wall straight ahead, and cleared when the
	 * vibration fires.
	 */
	private boolean testVibrateX = false, testVibrateY = false;// for handling
																// vibrations(ball
																// bounce wall)

	public static SurfaceActivity surfaceActivity;

	/**
	 * Both position histories start equal, so the first Verlet step has zero velocity;
	 * surfaceActivity must already be set, since its resources are read for the screen size class.
	 */
	Ball(float pposX, float pposY) {
		currentPosX = pposX;
		lastPosX = pposX;
		currentPosY = pposY;
		lastPosY = pposY;
		invFriction = 1.0f - friction;

		// Cells are square, so unitY (a cell side in pixels) serves both axes; e.g. unitY 60 with
		// metersToPixelsX 10000 gives a half cell of 0.003 m.
		centerCellX = (GamePath.unitY / 2f) / MainGamePanel.metersToPixelsX;
		centerCellY = (GamePath.unitY / 2f) / MainGamePanel.metersToPixelsY;

		// At each difficulty, large-class screens get a smaller divisor than normal ones, and
		// every width of 700 or more shares one value.
		switch (MainGamePanel.DIFFICULTY) {
		case MainGamePanel.EASY:
			if ((surfaceActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// xlarge and large model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 4f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 3f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 3f;
				} else {
					parAccReduction = 3f;
				}
			} else {
				// normal model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 4f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 4f;
				} else {
					parAccReduction = 4f;
				}
			}
			break;
		case MainGamePanel.MEDIUM:
			if ((surfaceActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// xlarge and large model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 4f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 4f;
				} else {
					parAccReduction = 4f;
				}
			} else {
				// normal model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 6f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 5f;
				} else {
					parAccReduction = 5f;
				}
			}
			break;
		case MainGamePanel.HARD:
			if ((surfaceActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// xlarge and large model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 5.5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 4.5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 4.5f;
				} else {
					parAccReduction = 4.5f;
				}
			} else {
				// normal model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 7f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 6f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 6f;
				} else {
					parAccReduction = 6f;
				}
			}
			break;
		case MainGamePanel.STRONG:
			if ((surfaceActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				// xlarge and large model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 6f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 5f;
				} else {
					parAccReduction = 5f;
				}
			} else {
				// normal model
				if (SurfaceActivity.SCREEN_WIDTH < 700) {
					parAccReduction = 7.5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
					parAccReduction = 6.5f;
				} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
					parAccReduction = 6.5f;
				} else {
					parAccReduction = 6.5f;
				}
			}
			break;
		}
	}

	/* --------------- SET AND GET METHODS --------------- */
	public float getPosX() {
		return currentPosX;
	}

	/**
	 * Setters write only the current position and leave lastPos alone, so a shift made through
	 * them is read as velocity by the next Verlet step.
	 */
	public void setPosX(float posx) {
		currentPosX = posx;
	}

	public float getPosY() {
		return currentPosY;
	}

	public void setPosY(float posy) {
		currentPosY = posy;
	}

	/* ---------------- METHODS --------------- */

	public void computePhysics(float sx, float sy, float dT, float dTC) {

		// Verlet step, with the displacement scaled down by parAccReduction
		accelerationX = -sx;
		// E.g. current 1.0, last 0.9, dTC 1, sx 2, dT 0.2, parAccReduction 4: (0.1*1*0.1 -
		// 2*0.04)/4 = -0.0175, so x becomes 0.9825.
		x = currentPosX + (invFriction * dTC * (currentPosX - lastPosX)
				+ accelerationX * dT * dT) / parAccReduction;
		// The old current becomes last only after x is computed, because the formula needs both.
		lastPosX = currentPosX;
		currentPosX = x;

		/* ---------------- */
		accelerationY = -sy;
		y = currentPosY + (invFriction * dTC * (currentPosY - lastPosY)
				+ accelerationY * dT * dT) / parAccReduction;
		lastPosY = currentPosY;
		currentPosY = y;

	}

	/*******************************************************************************
	 * this version constrains the ball to the maze walls and checks whether
	 * the game is won or lost
	 *******************************************************************************/
	public void resolveCollisionWithBounds(float tpx, float tpy) {

		// Nothing happens before the maze exists or after a win or loss, so each outcome sound
		// plays once.
		if (SurfaceGame.gameIsGenerated == true && GamePath.endGame == false
				&& GamePath.foundSolution == false) {
			px = tpx;
			py = tpy;

			// A ball more than 20 pixels left of the screen edge ends the game as lost before any
			// cell is computed.
			if (px < -20f) {
				SurfaceActivity.show = true;
				if (MainMenuActivity.SOUND_ON)
					Multimedia.soundPool.play(4, 1, 1, 1, 0, 1);
				GamePath.endGame = true;
			} else {

				// calculates current cellX and cellY
				cellX = (int) ((px + SurfaceGame.deltaT) / GamePath.unitY);
				cellY = (int) (py / GamePath.unitY);

				// testing jump
				try {
					// Order: undo steps through walls, hold the ball at the center against walls,
					// turn diagonal steps vertical, then check for a bounce; all read the old
					// cell, so they must run before it is updated.
					if (oldCellX != -1) {
						testJumpWall();
						testSingleCell(currentPosX, currentPosY);
						testJumpAngleWall();
						testVibrate();
					}
				} catch (ArrayIndexOutOfBoundsException event) {
					// A cell index outside the maze array stops the remaining tests and sets
					// SurfaceGame.deltaStop.
					SurfaceGame.deltaStop = true;
				}
				// ----------

				oldCellX = cellX;
				oldCellY = cellY;

				// if it's found solution...
				if (GamePath.stackPath
						.get(GamePath.stackPath.size() - 1).Position().x == cellX
						&& GamePath.stackPath
								.get(GamePath.stackPath.size() - 1).Position().y == cellY) {
					// The last stackPath entry is the goal cell; after a win the loop below still
					// runs and records that index as the score.
					SurfaceActivity.show = true;
					if (MainMenuActivity.SOUND_ON)
						Multimedia.soundPool
								.play(1, 1, 1, 1, 0,
										1);
					GamePath.foundSolution = true;
				}
				// if it has reached a point of the solution path, it
				// saves the furthest index reached as score.
				for (int i = 0; i < GamePath.stackPath.size(); i++) {
					// The first matching index is used, and the score only rises, so moving back
					// along the path keeps the best index.
					if (GamePath.stackPath.get(i).Position().x == cellX
							&& GamePath.stackPath.get(i).Position().y == cellY) {
						if (i > SurfaceGame.currentScore) {
							SurfaceGame.currentScore = i;
						}
						// Returning here skips the game-over branch, which is reached only when
						// the cell matches no path entry.
						return;
					}
				}
				// if it has reached a point that it isn't in the solution
				// path, it is game over.
				SurfaceActivity.show = true;
				if (MainMenuActivity.SOUND_ON)
					Multimedia.soundPool.play(2, 1, 1, 1, 0,
							1);
				GamePath.endGame = true;
				// ----------
			}
		}

	}

	/**
	 * A step through a wall of the old cell resets that axis's index and snaps the position to the
	 * old cell's center; rows count downward, so UpWall blocks a smaller cellY.
	 */
	private void testJumpWall() {
		if (GamePath.maze[oldCellX][oldCellY].RightWall && cellX > oldCellX
				|| GamePath.maze[oldCellX][oldCellY].LeftWall
				&& cellX < oldCellX) {
			cellX = oldCellX;
			setCurrentX();
		}
		if (GamePath.maze[oldCellX][oldCellY].UpWall && cellY < oldCellY
				|| GamePath.maze[oldCellX][oldCellY].DownWall
				&& cellY > oldCellY) {
			cellY = oldCellY;
			setCurrentY();
		}
	}

	/**
	 * A diagonal step whose two sides in the old cell are both open has its column change undone
	 * and x centered, leaving a vertical step; steps with a closed side were already reduced by
	 * testJumpWall.
	 */
	private void testJumpAngleWall() {
		if (!GamePath.maze[oldCellX][oldCellY].RightWall
				&& !GamePath.maze[oldCellX][oldCellY].DownWall
				&& cellX == oldCellX + 1 && cellY == oldCellY + 1) {
			cellX--;
			setCurrentX();
		} // resolve rear downright

		if (!GamePath.maze[oldCellX][oldCellY].RightWall
				&& !GamePath.maze[oldCellX][oldCellY].UpWall
				&& cellX == oldCellX + 1 && cellY == oldCellY - 1) {
			cellX--;
			setCurrentX();
		} // resolve rear upright

		if (!GamePath.maze[oldCellX][oldCellY].LeftWall
				&& !GamePath.maze[oldCellX][oldCellY].UpWall
				&& cellX == oldCellX - 1 && cellY == oldCellY - 1) {
			cellX++;
			setCurrentX();
		} // resolve rear upleft

		if (!GamePath.maze[oldCellX][oldCellY].LeftWall
				&& !GamePath.maze[oldCellX][oldCellY].DownWall
				&& cellX == oldCellX - 1 && cellY == oldCellY + 1) {
			cellX++;
			setCurrentX();
		} // resolve rear downleft
	}

	private void testVibrate() {
		// Arms X when the ball moved one column into a cell whose wall on the far side faces it,
		// e.g. moving right into a cell with a RightWall.
		if (GamePath.maze[cellX][cellY].RightWall && cellX == oldCellX + 1
				&& cellY == oldCellY
				|| GamePath.maze[cellX][cellY].LeftWall && cellX == oldCellX - 1
				&& cellY == oldCellY)
			testVibrateX = true;
		// Fires only when currentPosX exactly equals the center value setCurrentX assigns, such as
		// after testSingleCell snapped the ball against that wall.
		if (testVibrateX
				&& currentPosX == -horizontalBound
						+ (cellX * GamePath.unitY - SurfaceGame.deltaT)
						/ MainGamePanel.metersToPixelsX + centerCellX) {
			testVibrateX = false;
			if (MainMenuActivity.VIBRATION_ON)
				Multimedia.vibe.vibrate(20);
		} else {

			// The Y check runs only on frames where the X vibration does not fire.
			if (GamePath.maze[cellX][cellY].DownWall && cellX == oldCellX
					&& cellY == oldCellY + 1 || GamePath.maze[cellX][cellY].UpWall
					&& cellX == oldCellX && cellY == oldCellY - 1)
				testVibrateY = true;
			if (testVibrateY && currentPosY == verticalBound - (cellY
					* GamePath.unitY)
					/ MainGamePanel.metersToPixelsY
					- centerCellY) {
				testVibrateY = false;
				if (MainMenuActivity.VIBRATION_ON)
					Multimedia.vibe.vibrate(20);
			}
		}
	}

	/**
	 * A ball past the center toward a closed side is put back on the center line; meter y grows
	 * upward while rows grow downward, hence UpWall tests y above the center.
	 */
	private void testSingleCell(float x, float y) {

		if (GamePath.maze[cellX][cellY].RightWall
				&& x > -horizontalBound
						+ (cellX * GamePath.unitY - SurfaceGame.deltaT)
						/ MainGamePanel.metersToPixelsX + centerCellX)
			setCurrentX();

		if (GamePath.maze[cellX][cellY].LeftWall
				&& x < -horizontalBound
						+ (cellX * GamePath.unitY - SurfaceGame.deltaT)
						/ MainGamePanel.metersToPixelsX + centerCellX)
			setCurrentX();

		if (GamePath.maze[cellX][cellY].UpWall
				&& y > verticalBound - (cellY * GamePath.unitY)
						/ MainGamePanel.metersToPixelsY - centerCellY)
			setCurrentY();

		if (GamePath.maze[cellX][cellY].DownWall
				&& y < verticalBound - (cellY * GamePath.unitY)
						/ MainGamePanel.metersToPixelsY - centerCellY)
			setCurrentY();
	}

	/**
	 * Center of column cellX in meters: the scroll offset is taken off in pixels before
	 * conversion, then added to column 0's edge at -horizontalBound.
	 */
	private void setCurrentX() {
		currentPosX = -horizontalBound + (cellX * GamePath.unitY - SurfaceGame.deltaT)
				/ MainGamePanel.metersToPixelsX + centerCellX;
	}

	/**
	 * Center of row cellY in meters, counted down from verticalBound because meter y grows upward.
	 */
	private void setCurrentY() {
		currentPosY = verticalBound - (cellY * GamePath.unitY)
				/ MainGamePanel.metersToPixelsY - centerCellY;
	}

}
