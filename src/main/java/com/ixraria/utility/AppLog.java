package com.ixraria.utility;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class AppLog {

	public static final String TAG = "LocationTracker";

	/** Logs the message, at error level when isError is true, else at verbose level. */
	public static void writeLog(String message, boolean isError) {
		if (isError) {
			Log.e(TAG, message);
		} else {
			Log.v(TAG, message);
		}
	}
}
