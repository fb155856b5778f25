/*
 * Android Application subclass that holds shared static string constants: the trip status labels
 * and the web service endpoint URLs.
 */
package com.ixraria.utility;

import android.app.Application;

public class ApplicationVariables extends Application {

	/** Trip Status */
	public static String ONWARDS = "ONWARDS";
	public static String RETURN = "RETURN";
	public static String BREAK = "BREAK";
	public static String BREAK_DOWN = "BREAK_DOWN";
	public static String ENDTRIP = "ENDTRIP";

	/* Web Service URL */
	public static String URL_USER = "http://203.0.113.10/ERS_SERVICE/service.php?CASE=UserDetails&";
	/**
	 * The user and trip URLs end with an ampersand so query parameters can be appended directly;
	 * the image URL has no trailing separator.
	 */
	public static String URL_TRIP = "http://203.0.113.10/ERS_SERVICE/service.php?CASE=TripDetails&";
	public static String URL_IMAGE = "http://203.0.113.10/ERS_SERVICE/service.php?CASE=TripImages";

}
