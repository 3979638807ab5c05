package com.dalvedor.rollingball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Game screen: shares the display size, the sensors and the rotation with the game, then shows the
 * MainGamePanel for the difficulty and path length chosen in the menu.
 */
public class SurfaceActivity extends Activity {

	public static int SCREEN_WIDTH, SCREEN_HEIGHT;
	public static SensorManager sensorManager;
	public static WindowManager windowManager;
	public static Display display;
	// set when a round ends, cleared when a new one starts
	public static boolean show = false;

	private MainGamePanel panel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		panel = new MainGamePanel(this, getIntent().getIntExtra("difficulty", MainGamePanel.EASY), getIntent().getIntExtra("typepath", MainGamePanel.SHORT));
		setContentView(panel);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the play button shows, and a tap on it resumes
		panel.surface.onPause = true;
	}

	@Override
	protected void onDestroy() {
		// an old game's timer must not write the next game's record
		panel.surface.timerloop.cancel();
		super.onDestroy();
	}

	public void testRate() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalvedor.rollingball")));
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	public static void loadADS() {
		AdNetwork.request("banner");
	}

	public static void loadADSInterstitial() {
		AdNetwork.request("load interstitial");
	}

	public static void displayInterstitial() {
		AdNetwork.request("show interstitial");
	}
}
