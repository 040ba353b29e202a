/*
 * Wraps Log.d so that messages are written only when BuildConfig.DEBUG is set; the one-argument
 * form uses a shared tag.
 */
package com.jallaren.smrtbst956.utils;

import android.util.Log;

import com.jallaren.smrtbst956.BuildConfig;

/**
 * Debug logging, on only in debug builds.
 */
public class _MyLog {
	private static final String TAG = "DeskBooster";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
