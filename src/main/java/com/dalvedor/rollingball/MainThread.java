package com.dalvedor.rollingball;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop: while active it locks the surface's canvas, has the panel render a frame on it and
 * posts it.
 */
public class MainThread extends Thread {

	private SurfaceHolder surfaceHolder;
	private MainGamePanel gamePanel;
	// written by the UI thread, read by this one
	private volatile boolean thredActive = false;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setThredActive(boolean active) {
		thredActive = active;
	}

	@Override
	public void run() {
		Canvas canvas;
		while (thredActive) {
			canvas = surfaceHolder.lockCanvas();
			// null while the surface can't be drawn on
			if (canvas != null) {
				try {
					synchronized (surfaceHolder) {
						gamePanel.render(canvas);
					}
				} finally {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
