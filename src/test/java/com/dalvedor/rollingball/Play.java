package com.dalvedor.rollingball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import java.io.FileOutputStream;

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
 * The README's start: runs the game in Robolectric, its host here, on a 1080x1920 phone. It opens
 * the launcher, picks -Ddifficulty (easy, medium, hard, strong) and -Dlong=true there, and plays:
 * the accelerometer tilts the ball right while the panel renders 30 frames a second, what happens
 * is printed, and the last frame is saved as target/frame.png. Frames are rendered on a Canvas with
 * no bitmap, since Robolectric's bitmaps fail on an image drawn wholly off their left edge, as the
 * falling ball is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Play {

	@Test
	public void play() throws Exception {
		// the host's part: media that plays, an accelerometer
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
		if (Boolean.getBoolean("long"))
			menu.findViewById(R.id.long_path).performClick();
		String difficulty = System.getProperty("difficulty", "easy");
		menu.findViewById(menu.getResources().getIdentifier(difficulty, "id", menu.getPackageName())).performClick();
		ActivityController<SurfaceActivity> controller = Robolectric.buildActivity(SurfaceActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		SurfaceActivity game = controller.get();
		MainGamePanel panel = (MainGamePanel) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		panel.surfaceCreated(panel.getHolder());
		System.out.println("Playing " + difficulty + (MainGamePanel.TYPEPATH == MainGamePanel.LONG ? ", long" : ", short") + " path of " + GamePath.stackPath.size() + " cells");

		int ended = -1;
		for (int i = 0; i < 30 * 20 && (ended < 0 || i < ended + 90); i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { -2f, 0f, 9.6f }).build());
			panel.render(new Canvas());
			if (ended < 0 && (GamePath.endGame || GamePath.foundSolution))
				ended = i;
			if (i % 30 == 0 || i == ended)
				System.out.printf("%4.1f s  ball at %4.0f,%4.0f  scrolled %5.0f px  score %d%s%n", i / 30f, MainGamePanel.ballMovement.getPosX(),
						MainGamePanel.ballMovement.getPosY(), SurfaceGame.deltaT, SurfaceGame.currentScore,
						GamePath.foundSolution ? "  Congratulations!" : GamePath.endGame ? "  GAME OVER!" : "");
			Thread.sleep(33);
		}
		Bitmap frame = Bitmap.createBitmap(SurfaceActivity.SCREEN_WIDTH, SurfaceActivity.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		panel.render(new Canvas(frame));
		frame.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/frame.png"));
		panel.surfaceDestroyed(panel.getHolder());
		controller.pause().stop().destroy();
	}
}
