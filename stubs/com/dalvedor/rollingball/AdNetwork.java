package com.dalvedor.rollingball;

import android.util.Log;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and only logs what the
 * game asked of it.
 */
public class AdNetwork {

	public static void request(String what) {
		Log.i("AdNetwork", "ad asked, none shown: " + what);
	}
}
