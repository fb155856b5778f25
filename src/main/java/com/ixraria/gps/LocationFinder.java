package com.ixraria.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixraria.database.DbHelper;
import com.ixraria.pojo.TripDetailsPojo;
import com.ixraria.settings.AppSettings;

/**
 * Started with a trip. While the tracking flag (AppSettings.getServiceRunning) is on, it stores
 * each GPS position as a trip row, at most one every logging interval (minutes) and distance
 * interval (metres) of AppSettings, skipping a position equal to the last stored one. The first
 * position after the flag is cleared stops the service.
 */
public class LocationFinder extends Service implements LocationListener {

	private LocationManager locationManager;
	private DbHelper dbHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DbHelper(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				AppSettings.getLoggingInterval(this) * 60 * 1000, AppSettings.getDistanceInterval(this), this);
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!AppSettings.getServiceRunning(this)) {
			stopSelf();
			return;
		}
		String latitude = "" + location.getLatitude();
		String longitude = "" + location.getLongitude();
		if (!dbHelper.locationExist(latitude, longitude)) {
			TripDetailsPojo tripDetails = new TripDetailsPojo();
			tripDetails.setTripid(AppSettings.getTripId(this));
			tripDetails.setWaytype(AppSettings.getWayType(this));
			tripDetails.setAction(AppSettings.getAction(this));
			tripDetails.setLatitude(latitude);
			tripDetails.setLongitude(longitude);
			tripDetails.setLocationtype(location.getProvider());
			dbHelper.insertTripDetails(tripDetails);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
}
