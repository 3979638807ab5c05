/*
 * Builds one random corridor through a grid of cells, from the left edge toward the right, grades
 * it into difficulty bands, and draws the part of it that is on screen. The constructor sizes the
 * grid and picks the length of the plain start from the difficulty. generate must run after the
 * constructor: it fills the maze, retries the walk in pathGeneration until one succeeds, types
 * each path cell, and places the ball on the first one. The grid, the path stack, the sizes and
 * the end-of-game flags are static, so MainGamePanel reads them directly and a new GamePath resets
 * them. drawPath then paints only the columns under the current scroll offset.
 */
package com.dalvedor.rollingball;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class GamePath{
    /**
     * Indexed [column][row]. generate fills it with one Cell per slot, and the path stack holds
     * those same Cell objects.
     */
    public static Cell[][] maze;
	/**
	 * Path cells in walk order, with index 0 at the left-edge start and the last index at the end;
	 * generate assigns floor types by index into this stack.
	 */
	public static Stack<Cell> stackPath;
	public static int width, height, screenMultiplier;
	public static boolean foundSolution = false,  endGame = false;
	public static float unitX, unitY;									// unitX -> larghezza unità di misura, serve per ottenere un quadrato, unitY -> altezza unità di misura
	private Cell begin;
	private Random rand = new Random();
	/**
	 * Divisor for the coin flip in getNeighbours. With 3, one call in three offers only the
	 * forward cell, and the other calls also offer the backward cell.
	 */
	private int backRetry = 3;
	/**
	 * Number of leading path cells kept plain, and also the backtrack step on a dead end; the
	 * constructor replaces 10 with 20 to 30 by difficulty.
	 */
	private int startLen = 10;
	
	public GamePath(int width, int height, int multiplier){				// width e height rappresentano non il numero di pixel, ma il numero di celle 
		screenMultiplier = multiplier;
	    	// Only the column count is multiplied, so a multiplier of 2 on 12 cells gives 24
	    	// columns; height is the row count as passed.
	    	GamePath.width  = width*screenMultiplier;
	    	GamePath.height = height;
	    	
		switch(MainGamePanel.DIFFICULTY){
		  case MainGamePanel.EASY:
			  this.startLen = 20;
		    break;
		  case MainGamePanel.MEDIUM:
			  this.startLen = 25; 
		    break;
		  case MainGamePanel.HARD:
			  this.startLen = 28; 
		    break;
		  case MainGamePanel.STRONG:
			  this.startLen = 30; 
		    break;
		}

		unitX = (SurfaceActivity.SCREEN_WIDTH/GamePath.width)*screenMultiplier;	   				 	// le misure unitX e unitY servono per fare in modo di avere un quadrato nella griglia 					
		unitY = (SurfaceActivity.SCREEN_HEIGHT/height);
		maze = new Cell[GamePath.width][height];

		// These flags are static and outlive any instance, so they are cleared here for the new
		// game.
		foundSolution = false;
		endGame = false;
	}
	
	public void generate(){
		// Cells are squares of side unitY, and both pixel coordinates use unitY, so column i
		// starts at i*unitY.
		PointF size = new PointF(unitY, unitY);
		this.backRetry = 3;
		this.stackPath = new Stack<Cell>();
		int iter;
		
		for(int i = 0; i < width; i++){		// resetta le dimensioni e posizioni delle celle
			for (int j = 0; j < height; j++){
				maze[i][j] = new Cell(new PointF(i * unitY, j * unitY), new Point(i, j), size);
			}
		}
		
		// Each attempt closes every wall and empties the stack, because a failed walk leaves
		// opened walls that getNeighbours would read as used cells.
		do{
			stackPath.clear();
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					maze[i][j].RightWall = true;
					maze[i][j].DownWall = true;
					maze[i][j].LeftWall = true;
					maze[i][j].UpWall = true;
				}
			}
				
			if(pathGeneration(width, height)){
				break;
			}
			// After a failure, one call in two instead of one in three skips the backward cell, so
			// later walks drift right more often.
			this.backRetry = 2;
		}while(true);
		
		// The first startLen cells get floor type 0 and keep the walls the walk left them.
		for(iter = 0; iter < this.startLen; iter++){		// INIZIO
			stackPath.get(iter).setTypeFloor(0);
		}
		
		// Each band spans a tenth of the path and clears each wall flag of a cell with chance 1/9
		// here, rising to 1/2 by band 7; only the path cell's own flag changes. With 300 cells and
		// startLen 20, cells 20-29 get type 1 and cells 30-59 get type 2. Later bands start at
		// their own tenth, not at startLen, so if startLen exceeds size/10 this band is empty and
		// some start cells are re-typed.
		for(iter = this.startLen; iter < stackPath.size()/10; iter++){		// DIFFICOLTA 0
			if(rand.nextInt(9) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(9) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(9) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(9) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(1);
		}
		
		for(iter = stackPath.size()/10; iter < stackPath.size()/10*2; iter++){	// DIFFICOLTA 1
			if(rand.nextInt(8) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(8) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(8) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(8) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(2);
		}
		
		for(iter = stackPath.size()/10*2; iter < stackPath.size()/10*3; iter++){			// DIFFICOLTA 2
			if(rand.nextInt(7) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(7) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(7) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(7) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(3);
		}
		
		for(iter = stackPath.size()/10*3; iter < stackPath.size()/10*4; iter++){			// DIFFICOLTA 3
			if(rand.nextInt(6) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(6) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(6) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(6) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(4);
		}
		
		for(iter = stackPath.size()/10*4; iter < stackPath.size()/10*5; iter++){			// DIFFICOLTA 4
			if(rand.nextInt(5) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(5) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(5) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(5) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(5);
		}
		
		for(iter = stackPath.size()/10*5; iter < stackPath.size()/10*6; iter++){			// DIFFICOLTA 5
			if(rand.nextInt(4) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(4) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(4) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(4) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(6);
		}
		
		for(iter = stackPath.size()/10*6; iter < stackPath.size()/10*7; iter++){			// DIFFICOLTA 6
			if(rand.nextInt(3) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(3) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(3) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(3) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(7);
		}

		for(iter = stackPath.size()/10*7; iter < stackPath.size()/10*8; iter++){			// DIFFICOLTA 7
			if(rand.nextInt(2) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).UpWall = false;
			stackPath.get(iter).setTypeFloor(8);
		}
		
		for(iter = stackPath.size()/10*8; iter < stackPath.size()/10*9; iter++){			// DIFFICOLTA 8
			// In the last two bands a cell loses all four flags with chance 1/3 here and 1/2 in
			// the next band; otherwise each flag is cleared with chance 1/2.
			if(rand.nextInt(3) == 0){
				stackPath.get(iter).RightWall = false; stackPath.get(iter).DownWall = false; stackPath.get(iter).LeftWall = false; stackPath.get(iter).UpWall = false;
			}else{
				if(rand.nextInt(2) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).UpWall = false;
			}
			stackPath.get(iter).setTypeFloor(9);
		}
		
		// Stops one short of the end cell, which gets type 11 below. This band absorbs the
		// remainder of size/10: with 298 cells it covers 261 to 296.
		for(iter = stackPath.size()/10*9; iter < stackPath.size()-1; iter++){				// DIFFICOLTA 9
			if(rand.nextInt(2) == 0){
				stackPath.get(iter).RightWall = false; stackPath.get(iter).DownWall = false; stackPath.get(iter).LeftWall = false; stackPath.get(iter).UpWall = false;
			}else{
				if(rand.nextInt(2) == 0) stackPath.get(iter).RightWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).DownWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).LeftWall = false; if(rand.nextInt(2) == 0) stackPath.get(iter).UpWall = false;
			}
			stackPath.get(iter).setTypeFloor(10);
		}
		
		stackPath.get(stackPath.size()-1).setTypeFloor(11);	// FINE
		
		// Converts the first cell's pixel centre into the ball's metric frame: subtract the screen
		// centre, then divide by metersToPixels. y is negated because screen y grows downward.
		MainGamePanel.ballMovement = new BallMovement((stackPath.get(0).Position().x*unitY - MainGamePanel.xOrigin + unitY/2)/MainGamePanel.metersToPixelsX, -(stackPath.get(0).Position().y*unitY - MainGamePanel.yOrigin+ unitY/2)/MainGamePanel.metersToPixelsY);
	}
	
	private boolean pathGeneration(int width, int height){
		Point temp = new Point();
		// nextInt(height-2)+1 keeps the start between row 1 and row height-2, so it has a row
		// above and below; this needs height of at least 3.
		temp.y = rand.nextInt(height-2)+1; temp.x = 0;		// la x è fissa a 0, così il punto di partenza è sul lato sinistro
		begin = maze[temp.x][temp.y];
		stackPath.push(begin);
		Cell current = begin;
		int testLoop = 0, checkFill;
		
		// The walk ends on reaching column width-2, since getNeighbours never offers column
		// width-1.
		while(current.Position().x < width-2){
			// Caps the work at 2*width*height loop passes, backtracks included, so a walk that
			// keeps hitting dead ends fails and generate retries.
			if(++testLoop > 2*width*height){
				return false;
			}
			List<Point> neighbours = getNeighbours(current, width, height);
			if(neighbours.size() > 0){
				Point neighbour = neighbours.get(rand.nextInt(neighbours.size()));
				downWall(current,maze[neighbour.x][neighbour.y]);
				current = maze[neighbour.x][neighbour.y];
				stackPath.add(current);
			}else{
				// vicolo cieco: si torna indietro rimettendo i muri alle ultime celle
				if((checkFill = stackPath.size()) < this.startLen*2){
					// A path shorter than twice startLen cannot give up startLen-1 cells and still
					// keep more than startLen, so the attempt fails.
					return false;
				}
				// Pops startLen-1 cells and puts their walls back up, so getNeighbours sees them
				// as free again. With 50 cells and startLen 20, 19 are popped and 31 remain. The cell
				// left on top closes its wall toward the first popped cell again.
				Cell top = stackPath.get(checkFill - this.startLen), next = stackPath.get(checkFill - this.startLen + 1);
				if(next.Position().x > top.Position().x) top.RightWall = true; else if(next.Position().x < top.Position().x) top.LeftWall = true; else if(next.Position().y > top.Position().y) top.DownWall = true; else top.UpWall = true;
				// Each pop removes the top, so index i always names the current top as i goes down
				// to checkFill-startLen+1.
				for(int i = checkFill-1; i > checkFill - this.startLen; i--){
					stackPath.get(i).RightWall = true; stackPath.get(i).DownWall = true; stackPath.get(i).LeftWall = true; stackPath.get(i).UpWall = true;
					stackPath.pop();
				}
				// The stack and the maze hold the same Cell objects, so this is the new stack top.
				current = maze[stackPath.get(stackPath.size()-1).Position().x][stackPath.get(stackPath.size()-1).Position().y];
			}
		}
		return true;
	}

	/**
	 * Opens the shared wall on both cells so the two sides agree; next is always an orthogonal
	 * neighbour. From (3,5) to (3,4), current loses UpWall and next loses DownWall; the last
	 * branch covers a step to a larger x.
	 */
	private void downWall(Cell current, Cell next){
		if((current.Position().x == next.Position().x) && ((current.Position().y) > (next.Position().y))){    		// muovo y e tengo fisso x
			maze[current.Position().x][current.Position().y].UpWall = false;
			maze[next.Position().x][next.Position().y].DownWall = false;
		}else if(current.Position().x == next.Position().x){  	// muovo y e tengo fisso x
			maze[current.Position().x][current.Position().y].DownWall = false;
			maze[next.Position().x][next.Position().y].UpWall = false;
		}else if(current.Position().x > next.Position().x){  	// muovo x e tengo fisso y
			maze[current.Position().x][current.Position().y].LeftWall = false;
			maze[next.Position().x][next.Position().y].RightWall = false;
		}else{													// muovo x e tengo fisso y
			maze[current.Position().x][current.Position().y].RightWall = false;			
			maze[next.Position().x][next.Position().y].LeftWall = false;
		}
	}
	
	/**
	 * True only for a cell the walk never touched, or one a backtrack reset.
	 */
	private boolean allWallsIntact (Cell cell) {
		return maze[cell.Position().x][cell.Position().y].LeftWall && maze[cell.Position().x][cell.Position().y].RightWall && maze[cell.Position().x][cell.Position().y].UpWall && maze[cell.Position().x][cell.Position().y].DownWall;
	}
	
	/**
	 * A candidate is offered only if it, the cell beyond it in the same direction and its two side
	 * cells all have every wall intact, which keeps a one-cell gap between the corridor and
	 * itself. The bounds checks require those cells to exist, so no candidate lies on the grid
	 * border.
	 */
	private List<Point> getNeighbours(Cell cell, int width, int height) {			// passando una cella ne restituisce i vicini liberi nella matrice 
		Point temp = new Point(cell.Position().x, cell.Position().y);
		List<Point> availablePlaces = new ArrayList<Point>();
		
		// The forward cell (x+1) is checked in both branches; the backward cell is checked only in
		// the else branch.
		if(rand.nextInt(this.backRetry) == 0){
			++temp.x;
			if (temp.x < width-1 && temp.y - 1 >= 0 && temp.y + 1 < height && allWallsIntact(maze [temp.x][temp.y]) && allWallsIntact(maze [temp.x + 1][temp.y]) && allWallsIntact(maze[temp.x][temp.y - 1]) && allWallsIntact(maze[temp.x][temp.y + 1])) {
				availablePlaces.add(new Point(temp.x, temp.y));
			}
		}else{
			--temp.x;
			if (temp.x >= 1 && temp.y - 1 >= 0 && temp.y + 1 < height && allWallsIntact(maze[temp.x][temp.y]) && allWallsIntact(maze [temp.x - 1][temp.y]) && allWallsIntact(maze[temp.x][temp.y - 1]) && allWallsIntact(maze[temp.x][temp.y + 1])) {
				availablePlaces.add(new Point(temp.x, temp.y));
			}
			temp.x += 2;
			if (temp.x < width-1 && temp.y - 1 >= 0 && temp.y + 1 < height && allWallsIntact(maze [temp.x][temp.y]) && allWallsIntact(maze [temp.x + 1][temp.y]) && allWallsIntact(maze[temp.x][temp.y - 1]) && allWallsIntact(maze[temp.x][temp.y + 1])) {
				availablePlaces.add(new Point(temp.x, temp.y));
			}
		}

		// Both branches leave temp.x at cell.x+1, so this returns it to the cell's column and
		// steps up. From (4,6), the checks look at (4,5) and then (4,7).
		--temp.x; --temp.y;
		if (temp.y >= 1 && temp.x - 1 >= 0 && temp.x + 1 < width && allWallsIntact(maze[temp.x][temp.y]) && allWallsIntact(maze [temp.x][temp.y - 1]) && allWallsIntact(maze[temp.x - 1][temp.y]) && allWallsIntact(maze[temp.x + 1][temp.y])) {
			availablePlaces.add(new Point(temp.x, temp.y));
		}
		temp.y += 2;
		if (temp.y < height-1 && temp.x - 1 >= 0 && temp.x + 1 < width && allWallsIntact(maze[temp.x][temp.y]) && allWallsIntact(maze [temp.x][temp.y + 1]) && allWallsIntact(maze[temp.x - 1][temp.y]) && allWallsIntact(maze[temp.x + 1][temp.y])) {
			availablePlaces.add(new Point(temp.x, temp.y));
		}
		
		return availablePlaces;
	}

	
	public void drawPath(Canvas canvas){
		// The first column drawn is the scroll offset divided by the cell size. With deltaT 250
		// and unitY 50, columns from 5 up to, but not including, 5+SCREEN_WIDTH/50+2 are drawn.
		int indexStart = (int)(SurfaceGame.deltaT/unitY);
		
		int indexStop = (int) (indexStart+(SurfaceActivity.SCREEN_WIDTH/unitY)+2);
		try{
			for(int i = indexStart; i < indexStop; i++){
				for(int j = 0; j < height; j++){
					// Cells with floor type -1 are skipped; generate gives path cells types 0 to
					// 11.
					if(maze[i][j].getTypeFloor() != -1){
						maze[i][j].draw(canvas);		
					} 	
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			// Running past the last column ends the loop early; columns already drawn this frame
			// stay on the canvas.
			SurfaceGame.deltaStop = true;
		}
		
	}

	
}
