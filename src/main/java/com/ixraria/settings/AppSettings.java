/*
 * Stores and reads the app's state in one private SharedPreferences file, named by
 * LOCATION_TRACKER108_PREF_NAME. Each getter opens that file and returns the stored value, or a
 * fixed default when the key was never written. Each setter writes one key and commits it at once,
 * so the next getter call from any component reads the new value. The upper-case String constants
 * are of two kinds: key names such as USERID and WAYTYPE, and values such as ONWARDS and STARTED
 * that callers can store under those keys.
 */
package com.ixraria.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
	/**
	 * Key names for stored entries; changing one of these strings leaves any value already saved
	 * under the old key unreachable.
	 */
	public final static String USERID = "USERID";
	public final static String TRIPID = "TRIPID";
	/**
	 * These are values, not keys, and they are not final; ONWARDS is also the fallback in
	 * getWayType, so reassigning it at run time changes what that getter returns when nothing is
	 * stored.
	 */
	public static String ONWARDS = "ONWARDS";
	public static String RETURN = "RETURN";
	public static String START = "STARTED";
	public static String REACHED = "REACHED";
	public static String BREAK = "BREAK";
	public static String BREAK_DOWN = "BREAK_DOWN";
	public static String ENDTRIP = "ENDTRIP";
	public static String EDITVEH = "EDITVEHICLE";

	public final static String WAYTYPE = "WAYTYPE";
	public final static String STATUS = "STATUS";
	public final static String ACTION = "ACTION";

	/**
	 * Fallback returned by getAction and getDeviceId when the key was never written, which lets a
	 * caller tell "never set" apart from a stored value.
	 */
	public final static String DEFAULTSTRING = "empty";

	public final static String DISTANCE_INTERVAL = "disatnceInterval";
	public final static String LOGGING_INTERVAL = "loggingInterval";
	public final static String SERVICE_STATE = "isServiceRunning";
	public final static String DEVICEID = "DEVICEID";
	public final static String LOG_FILE = "logFile";
	/**
	 * Preference file name shared by every getter and setter below, so all of these values live in
	 * the same private file.
	 */
	public final static String LOCATION_TRACKER108_PREF_NAME = "LOCATION_TRACKER108";
	
	public static long getUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no user id has been stored yet.
		return pref.getLong(USERID, 0);
	}

	public static void setUserId(Context context, long userId) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(USERID, userId);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here, and every other setter below follows the same pattern.
		editor.commit();
	}

	public static long getTripId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no trip id has been stored yet.
		return pref.getLong(TRIPID, 0);
	}

	public static void setTripId(Context context, long tripId) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(TRIPID, tripId);
		editor.commit();
	}

	public static String getWayType(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Falls back to the current value of ONWARDS when no way type is stored.
		return pref.getString(WAYTYPE, ONWARDS);
	}

	public static void setWayType(Context context, String wayType) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(WAYTYPE, wayType);
		editor.commit();
	}

	public static String getAction(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(ACTION, DEFAULTSTRING);
	}

	public static void setAction(Context context, String action) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(ACTION, action);
		editor.commit();
	}

	public static boolean getStatus(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Reads true when the status was never set.
		return pref.getBoolean(STATUS, true);
	}

	public static void setStatus(Context context, boolean status) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(STATUS, status);
		editor.commit();
	}

	public static boolean getServiceRunning(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Reads false on a fresh install, until setServiceRunning(context, true) has been called.
		return pref.getBoolean(SERVICE_STATE, false);
	}

	public static void setServiceRunning(Context context, boolean isServiceRunning) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SERVICE_STATE, isServiceRunning);
		editor.commit();
	}

	public static long getLoggingInterval(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to 1. This key is stored as a long while the distance interval is an int, and a
		// SharedPreferences getter of the wrong type for a stored key throws ClassCastException.
		return pref.getLong(LOGGING_INTERVAL, 1);
	}

	public static int getDistanceInterval(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to 0 when no distance interval is stored.
		return pref.getInt(DISTANCE_INTERVAL, 0);
	}

	public static void setLoggingInterval(Context context, long loggingInterval) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(LOGGING_INTERVAL, loggingInterval);
		editor.commit();
	}

	public static void setDistanceInterval(Context context, int distanceInterval) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(DISTANCE_INTERVAL, distanceInterval);
		editor.commit();
	}

	public static String getDeviceId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		// Returns DEFAULTSTRING, "empty", when no device id has been stored.
		return pref.getString(DEVICEID, DEFAULTSTRING);
	}

	public static void setDeviceId(Context context, String deviceId) {
		SharedPreferences pref = context.getSharedPreferences(LOCATION_TRACKER108_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(DEVICEID, deviceId);
		editor.commit();
	}
}
