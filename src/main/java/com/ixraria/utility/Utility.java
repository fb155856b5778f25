package com.ixraria.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to store method, which can be used for common purpose
 */
public class Utility {

	/** This method is used to get the Android ID in upper case */
	@SuppressLint("DefaultLocale")
	public static String getDeviceId(Context context) {
		// Get Unique Device ID
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId.toUpperCase();

	}

	/** Get Current date */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date()).trim();
	}

}
