package com.dalvedor.rollingball;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Game view: owns the render thread, reads the accelerometer and draws the ball over the scrolling
 * path.
 */
public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {

	public MainThread thread = null;
	public SurfaceActivity surfaceActivity;
	private Rect destination;
	public SurfaceGame surface;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	public static BallMovement ballMovement;
	private Paint paint = new Paint();
	
	
	public static Bitmap imageBall;
	private float xDpi, yDpi;
	private double dimensionDownBall;
	
	public static float xOrigin, yOrigin;
	
	private float sensorX, sensorY;
	
	public static final int
			    SHORT    = 1,
			    LONG     = 2;
	public static final int
	 			EASY		= 1,
	 			MEDIUM	= 2,
	 			HARD 	= 3,
	 			STRONG	= 4;
	
	/**
	 * Divisors for the ball size of each difficulty, used in setBall.
	 */
	public static final int
				L1		=  12,
				L2		=  15,
				L3		=  18,
				L4		=  22;
	
	public static int
	 			DIFFICULTY		= EASY;		// costante che definisce la difficolta del gioco
	
	public static int
				TYPEPATH		= SHORT;		// costante che definisce la lughezza del percorso da generare
	
	Matrix matrix = new Matrix();
	
	public static float metersToPixelsX, metersToPixelsY;
	
	public MainGamePanel(SurfaceActivity context, int difficulty, int typepath) {
		super(context);

		// adding the callback (context) to handle the Surface when creating, destroying and
		// modifying it
		getHolder().addCallback(this);
		
		surfaceActivity = context;
		
		//creiamo il sensorManager capace di ricevere dati da un accelerometro
		DIFFICULTY = difficulty; TYPEPATH = typepath;
		sensorManager = SurfaceActivity.sensorManager;
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		DisplayMetrics metrics = new DisplayMetrics();
		SurfaceActivity.windowManager.getDefaultDisplay().getMetrics(metrics);
		xDpi = metrics.xdpi;
		yDpi = metrics.ydpi;
		
		// Pixels per meter for the ball physics. With xdpi 320 this gives 640. It must be set
		// before setBound, which divides by it.
		metersToPixelsX = xDpi / 0.5f;
		metersToPixelsY = yDpi / 0.5f;
		
		destination = new Rect(0, 0, SurfaceActivity.SCREEN_WIDTH, SurfaceActivity.SCREEN_HEIGHT);
		paint.setColor(Color.rgb(0, 0, 0));  // sfondo nero
		setBound(SurfaceActivity.SCREEN_WIDTH, SurfaceActivity.SCREEN_HEIGHT);
		
		surface = new SurfaceGame(this);
		
		// create the game loop thread
		thread = new MainThread(getHolder(), this);

		// make the GamePanel focusable so it can handle events
		setFocusable(true);
	}
	
	public void setBall(){							// imposta l'immagine della pallina da muovere
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
		Random rand = new Random();
		
		// Value 0 keeps b1, so all six balls are equally likely.
		switch(rand.nextInt(6)){
		  case 1:		// palla 2
			b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b2);
		    break;
		  case 2:		// palla 3
			b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b3);
		    break;
		  case 3:		// palla 4
			b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b4);
		    break;
		  case 4:		// palla 5
			b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b5);
		    break;
		  case 5:		// palla 6
			b1 = BitmapFactory.decodeResource(getResources(), R.drawable.b6); 
		    break;
		  default: 		// palla 1 (default)
		}
		
		switch(DIFFICULTY){	// dimensione delle palle diversa in base alla difficolta del gioco, piu la difficoltà è alta e piu piccola sarà la palla
		  case EASY:
			// Ball side = screen width * factor / level divisor. A 1200-pixel screen gives
			// 1200*1.03/12 = 103 px on EASY and 1200*0.99/15 = 79 px on MEDIUM.
			imageBall = Bitmap.createScaledBitmap(b1, (int)(SurfaceActivity.SCREEN_WIDTH*1.03f/L1), (int)(SurfaceActivity.SCREEN_WIDTH*1.03f/L1), true);
		    break;
		  case MEDIUM:
			imageBall = Bitmap.createScaledBitmap(b1, (int)(SurfaceActivity.SCREEN_WIDTH*0.99f/L2), (int)(SurfaceActivity.SCREEN_WIDTH*0.99f/L2), true);
		    break;
		  case HARD:
			imageBall = Bitmap.createScaledBitmap(b1, (int)(SurfaceActivity.SCREEN_WIDTH*0.95f/L3), (int)(SurfaceActivity.SCREEN_WIDTH*0.95f/L3), true);
		    break;
		  case STRONG:	
			imageBall = Bitmap.createScaledBitmap(b1, (int)(SurfaceActivity.SCREEN_WIDTH*0.93f/L4), (int)(SurfaceActivity.SCREEN_WIDTH*0.93f/L4), true);
		    break;
		}
		// Resets the size used for the end-of-game shrinking.
		dimensionDownBall = imageBall.getWidth();
	}
	
	public void setDifficulty(int difficulty, int typepath){
		DIFFICULTY = difficulty;
		TYPEPATH = typepath;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		getHolder().setFormat(PixelFormat.RGB_565);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
		// A Thread can be started only once, so a new one is built whenever the current one is not
		// running.
		if(!thread.isAlive()){
			thread = new MainThread(getHolder(), this);
		}
		
		startSimulation();
		thread.setThredActive(true);
		thread.start();
		getHolder().setFormat(PixelFormat.RGB_565);	
		
		if (MainMenuActivity.SOUND_ON) {																//paramentri per il backgroun audio nel gioco
			if(SurfaceGame.getMultimediaGame() == null){
				SurfaceGame.setMultimediaGame(MediaPlayer.create(getContext(), R.raw.clock));		// ogni volta che deve partire una melodia bisogna definirla prima 
			}
			SurfaceGame.getMultimediaGame().start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is stopped, released and cleared, so the next surfaceCreated builds a new one.
		if(SurfaceGame.getMultimediaGame() != null){														// se si torna al menu non suoni piu
			SurfaceGame.getMultimediaGame().stop();
			SurfaceGame.getMultimediaGame().release();
			SurfaceGame.setMultimediaGame(null);
		}
		
		stopSimulation();												// sospendiamo l'uso dell'accerlerometro quando si lascia l'activity
		
		boolean retry = true;
		// The loop flag is cleared before joining, so run can exit. Join is repeated until it
		// returns without interruption.
		thread.setThredActive(false);
		while(retry) {
			try {
				thread.join();
				retry = false;
			}catch (InterruptedException e) {
				// si riprova finche il thread non termina
			}
		}
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// Only the first touch of a gesture is handled, and any exception from the handler is
		// dropped. Returning true keeps the later events of the gesture coming to this view.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				surface.handleActionDown((int)event.getX(), (int)event.getY());  //intercettiamo le coordinate tocchi, cioe le coordinate dei pixel dove 
			}catch (Exception e) {}													// abbiamo toccato, da passare al menu
		}
		return true;
	}
	
	public void startSimulation() {
		// si registra quest'activity a essere in ascolto di eventuali aggiornamenti del sensore
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void stopSimulation() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		setBound(w, h);
	}
	
	
	/**
	 * Puts the physics origin at the screen center. The ball bounds are half the screen size in
	 * meters.
	 */
	private void setBound(int w, int h){
		xOrigin = w/2;
		yOrigin = h/2;
		Ball.horizontalBound = w/metersToPixelsX/2.0f;
		Ball.verticalBound = h/metersToPixelsY/2.0f;
		Ball.surfaceActivity = this.surfaceActivity;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	//dichiarato nell'interfaccia SensorEventListener, deve essere cmq implementato
	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){//partiamo se il tipo di sensore e l'accelerometro
			//i valori del sensore vengono adattati alla rotazione dello schermo
			
			switch(SurfaceActivity.display.getRotation()){
				case Surface.ROTATION_0:
					sensorX = event.values[0];
					sensorY = event.values[1];
					break;
				case Surface.ROTATION_90:
					sensorX = -event.values[1];
					sensorY = event.values[0];
					break;
				case Surface.ROTATION_180:
					sensorX = -event.values[0];
					sensorY = -event.values[1];
					break;
				case Surface.ROTATION_270:
					sensorX = event.values[1];
					sensorY = -event.values[0];
					break;
			}
		}
	}
	
	private Bitmap getResizedBitmap(Bitmap bm, double dim) {					// bm è la bitmap e dim la nuova dimensione, serve per diminuire le dimensioni della palla quando cade
	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    // The matrix is shared, so it must be reset or the scales would compound across frames.
	    matrix.reset();
	    matrix.postScale((float)dim/width, (float)dim/height);

	    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);	// ritorna la nuova bitmap 
	}
	
	public void render(Canvas canvas){
		
		canvas.drawRect(destination, paint);
		
		// Tilt input moves the ball only while the game runs. After the end, the ball stays where
		// it stopped.
		if(!surface.onPause && !GamePath.endGame && !GamePath.foundSolution){
		    ballMovement.updatePosition(sensorX, sensorY);
		}
		
		if (SurfaceGame.gameIsGenerated) {																		//disegnato solo dopo aver generato i labirinti
			// The path is drawn after the ball, so the shrinking ball appears to fall below the
			// floor. It loses width/75 each frame and stops drawing after about 75 frames, once it
			// is no bigger than 1 pixel.
			if(GamePath.endGame && (dimensionDownBall > 1.0)){			// a fine gioco si attiva la caduta della pallina
				surface.drawBackground(canvas);
				canvas.drawBitmap(getResizedBitmap(MainGamePanel.imageBall, dimensionDownBall), (int)(ballMovement.getPosX()-(dimensionDownBall/2.0)), (int)(ballMovement.getPosY()-(dimensionDownBall/2.0)), null);
				surface.gamePath.drawPath(canvas);
				dimensionDownBall -= MainGamePanel.imageBall.getWidth()/75.0f;					// la palla si rimpicciolisce a ogni frame
			}else{
				surface.draw(canvas);
				if(!GamePath.endGame){
					canvas.drawBitmap(MainGamePanel.imageBall, ballMovement.getPosX()-MainGamePanel.imageBall.getWidth()/2, ballMovement.getPosY()-MainGamePanel.imageBall.getWidth()/2, null);// disegniamo l'immagine 
				}
			}
		}
		
		surface.drawInfoGame(canvas);
	}


}
