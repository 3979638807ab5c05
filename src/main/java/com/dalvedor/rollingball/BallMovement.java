/*
 * Wraps one Ball and converts its meter position into screen pixels around MainGamePanel's origin.
 * updatePosition advances the physics from tilt values, nudges the ball with random jitter, then
 * passes the resulting pixel position to the ball's collision and game-state check.
 */
package com.dalvedor.rollingball;

import android.util.FloatMath;

public class BallMovement {
	private float deltaX = 0.2f, deltaY = 0.2f;
	final private float dT = 0.2f;
	/**
	 * Starts at 0.1 while dT is 0.2, so the first step uses a time ratio of 2 and every later step
	 * 1.
	 */
	private float lastDeltaT = 0.1f;
	private Ball steelBall;
	private float distance, correction;

	BallMovement(float pposX, float pposY) {
		steelBall = new Ball(pposX, pposY);
	}

	/* ---------------- SET AND GET METHODS --------------- */
	public float getPosX() {
		return (MainGamePanel.xOrigin + steelBall.getPosX()
				* MainGamePanel.metersToPixelsX);
	}

	public float getPosY() {
		// Meter y grows upward and screen y downward, so y is subtracted from the origin.
		return (MainGamePanel.yOrigin - steelBall.getPosY()
				* MainGamePanel.metersToPixelsY);
	}

	/* ---------------- METHODS --------------- */
	/*******************************************************************************
	 * this function updates the position of our Ball and test collision with
	 * boundaries
	 *******************************************************************************/

	public void updatePosition(float sx, float sy) {

		if (lastDeltaT != 0) {
			steelBall.computePhysics(sx, sy, dT, dT / lastDeltaT);
		}
		lastDeltaT = dT;

		Ball b = steelBall;
		Ball a = steelBall;
		final float TARGET_A_B = 0.004f;

		// random jitter applied to the ball position
		deltaX += ((float) Math.random() - 0.5f) * 0.1f;
		deltaY += ((float) Math.random() - 0.5f) * 0.1f;

		distance = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
		// E.g. deltaX 0.3 and deltaY 0.4 give distance 0.5 and correction (0.004 - 0.5) * 0.5 /
		// 0.5 = -0.496.
		correction = (TARGET_A_B - distance) * 0.5f / distance;

		b.setPosX(b.getPosX() - deltaX * correction);
		b.setPosY(b.getPosY() - deltaY * correction);
		a.setPosX(a.getPosX() + deltaX * correction);
		a.setPosY(a.getPosY() + deltaY * correction);

		// The collision check expects pixels, so the converted getPosX and getPosY are passed
		// rather than meters.
		b.resolveCollisionWithBounds(getPosX(), getPosY());
	}
}
