package com.dalvedor.rollingball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * Launcher: turns sound and vibration on and off, and starts the game with the chosen path length
 * and difficulty.
 */
public class MainMenuActivity extends Activity {

	public static boolean SOUND_ON = true, VIBRATION_ON = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		// loaded here, so the sounds are ready before the first game plays them
		Multimedia.load(this);

		((CheckBox) findViewById(R.id.sound)).setChecked(SOUND_ON);
		((CheckBox) findViewById(R.id.vibration)).setChecked(VIBRATION_ON);
	}

	public void onSoundClick(View view) {
		SOUND_ON = ((CheckBox) view).isChecked();
	}

	public void onVibrationClick(View view) {
		VIBRATION_ON = ((CheckBox) view).isChecked();
	}

	public void onDifficultyClick(View view) {
		Intent intent = new Intent(this, SurfaceActivity.class);
		// the button's tag is its difficulty, MainGamePanel.EASY .. STRONG
		intent.putExtra("difficulty", Integer.parseInt((String) view.getTag()));
		intent.putExtra("typepath", ((RadioButton) findViewById(R.id.long_path)).isChecked() ? MainGamePanel.LONG : MainGamePanel.SHORT);
		startActivity(intent);
	}
}
