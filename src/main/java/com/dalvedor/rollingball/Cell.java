/*
 * Models one square of the maze grid: its grid position, its pixel rectangle, four wall flags that
 * start closed, and a Visited flag with a Previous link that other code sets. draw paints the
 * floor bitmap chosen by typeFloor and a wall strip on every closed side. Everything it draws is
 * shifted left by the scroll offset SurfaceGame.deltaT.
 */
package com.dalvedor.rollingball;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

public class Cell {

	public static final int None = 4;
	public static final int Up = 0;
	public static final int Down = 1;
	public static final int Right = 2;
	public static final int Left = 3;

	/**
	 * -1 means no floor type chosen; draw has no case for it, so such a cell shows walls only.
	 */
	private int typeFloor = -1;

	public boolean LeftWall;
	public boolean RightWall;
	public boolean UpWall;
	public boolean DownWall;

	private PointF pixelLocation;
	private Point position;
	private PointF size;
	/**
	 * Wall strip size adjustments, set in the constructor from the screen width.
	 */
	private int sizeWall = 1, minusWall = 0;

	public boolean Visited;
	public Cell Previous;

	// bitmap parameters
	private RectF rect, r1, r2, r3, r4;

	public Cell(PointF pixelPosition, Point p, PointF s) {
		pixelLocation = pixelPosition;
		position = p;
		size = s;

		LeftWall = true;
		RightWall = true;
		UpWall = true;
		DownWall = true;

		Visited = false;
		Previous = null;

		// A vertical wall strip runs from 2 + sizeWall pixels before the edge to 1 + sizeWall -
		// minusWall after it, giving widths of 2 pixels below 400, 3 up to 1400, 7 below 2000 and
		// 9 from 2000 up.
		if (SurfaceActivity.SCREEN_WIDTH < 400) {
			sizeWall = 0;
			minusWall = 1;
		} else if (SurfaceActivity.SCREEN_WIDTH < 700) {
			sizeWall = 0;
			minusWall = 0;
		} else if (SurfaceActivity.SCREEN_WIDTH < 900) {
			sizeWall = 0;
			minusWall = 0;
		} else if (SurfaceActivity.SCREEN_WIDTH < 1100) {
			sizeWall = 0;
			minusWall = 0;
		} else if (SurfaceActivity.SCREEN_WIDTH < 1400) {
			sizeWall = 0;
			minusWall = 0;
		} else if (SurfaceActivity.SCREEN_WIDTH < 2000) {
			sizeWall = 3;
			minusWall = 2;
		} else {
			sizeWall = 4;
			minusWall = 2;
		}
	}

	public Point Position() {
		return position;
	}

	public void setTypeFloor(int type) {
		typeFloor = type;
	}

	public int getTypeFloor() {
		return typeFloor;
	}

	public void draw(Canvas canvas) {

		boolean flagDraw = false;
		// A cell with all four walls closed is skipped entirely, floor included.
		if (!LeftWall)
			flagDraw = true;
		if (!RightWall)
			flagDraw = true;
		if (!UpWall)
			flagDraw = true;
		if (!DownWall)
			flagDraw = true;

		// image cells
		if (flagDraw) {
			// Subtracting deltaT shifts the drawing left by that many pixels, matching the offset
			// Ball adds back when it finds a cell.
			rect = new RectF(pixelLocation.x - SurfaceGame.deltaT,
					pixelLocation.y, pixelLocation.x + size.x
							- SurfaceGame.deltaT, pixelLocation.y + size.y);

			// Values 0 to 11 pick floors f0 to f11; any other value leaves the floor undrawn.
			switch (typeFloor) {
			case 0:
				canvas.drawBitmap(Multimedia.f0, null, rect, null);
				break;
			case 1:
				canvas.drawBitmap(Multimedia.f1, null, rect, null);
				break;
			case 2:
				canvas.drawBitmap(Multimedia.f2, null, rect, null);
				break;
			case 3:
				canvas.drawBitmap(Multimedia.f3, null, rect, null);
				break;
			case 4:
				canvas.drawBitmap(Multimedia.f4, null, rect, null);
				break;
			case 5:
				canvas.drawBitmap(Multimedia.f5, null, rect, null);
				break;
			case 6:
				canvas.drawBitmap(Multimedia.f6, null, rect, null);
				break;
			case 7:
				canvas.drawBitmap(Multimedia.f7, null, rect, null);
				break;
			case 8:
				canvas.drawBitmap(Multimedia.f8, null, rect, null);
				break;
			case 9:
				canvas.drawBitmap(Multimedia.f9, null, rect, null);
				break;
			case 10:
				canvas.drawBitmap(Multimedia.f10, null, rect, null);
				break;
			case 11:
				canvas.drawBitmap(Multimedia.f11, null, rect, null);
				break;

			}

			if (LeftWall) {
				// The strip straddles the cell's left edge instead of lying wholly inside the
				// cell.
				r1 = new RectF(pixelLocation.x - 2 - sizeWall
						- SurfaceGame.deltaT, pixelLocation.y, pixelLocation.x
						+ 1 + sizeWall - minusWall - SurfaceGame.deltaT,
						pixelLocation.y + size.y);
				canvas.drawBitmap(Multimedia.wv, null, r1, null);
			}
			if (RightWall) {
				// The same strip is placed across the right edge at x + size.x; the horizontal
				// walls below use the wh bitmap with the same offsets on y.
				r2 = new RectF(pixelLocation.x + size.x - 2 - sizeWall
						- SurfaceGame.deltaT, pixelLocation.y, pixelLocation.x
						+ size.x + 1 - minusWall + sizeWall
						- SurfaceGame.deltaT, pixelLocation.y + size.y);
				canvas.drawBitmap(Multimedia.wv, null, r2, null);
			}
			if (UpWall) {
				r3 = new RectF(pixelLocation.x - SurfaceGame.deltaT,
						pixelLocation.y - 2 - sizeWall, pixelLocation.x + size.x
								- SurfaceGame.deltaT, pixelLocation.y + 1
								- minusWall + sizeWall);
				canvas.drawBitmap(Multimedia.wh, null, r3, null);
			}
			if (DownWall) {
				r4 = new RectF(pixelLocation.x - SurfaceGame.deltaT,
						pixelLocation.y + size.y - 2 - sizeWall, pixelLocation.x
								+ size.x - SurfaceGame.deltaT, pixelLocation.y
								+ size.y + 1 - minusWall + sizeWall);
				canvas.drawBitmap(Multimedia.wh, null, r4, null);
			}
		}
	}
}
