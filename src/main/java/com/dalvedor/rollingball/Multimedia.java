package com.dalvedor.rollingball;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

/**
 * Images, sounds and vibrator shared by the game. The walls and floors are scaled for each new
 * maze by SurfaceGame; the rest is loaded by load().
 */
public class Multimedia {

	public static Bitmap wv, wh;
	public static Bitmap f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11;
	public static Bitmap cloud, cloud1, cloud2, cloud3, play, restart;

	public static SoundPool soundPool;
	public static Vibrator vibe;

	public static void load(Context context) {
		Resources res = context.getResources();
		cloud = BitmapFactory.decodeResource(res, R.drawable.cloud);
		cloud1 = BitmapFactory.decodeResource(res, R.drawable.cloud1);
		cloud2 = BitmapFactory.decodeResource(res, R.drawable.cloud2);
		cloud3 = BitmapFactory.decodeResource(res, R.drawable.cloud3);
		play = BitmapFactory.decodeResource(res, R.drawable.play);
		restart = BitmapFactory.decodeResource(res, R.drawable.restart);

		// The load order gives the sound ids that the game plays: 1 win and new record, 2 out of
		// the path, 3 new game, 4 fall off the left edge.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(context, R.raw.win, 1);
		soundPool.load(context, R.raw.out, 1);
		soundPool.load(context, R.raw.start, 1);
		soundPool.load(context, R.raw.fall, 1);

		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
}
