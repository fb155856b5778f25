package com.ixraria.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's position from the last fixes of the enabled location providers. It asks for
 * no updates itself (LocationFinder does, during a trip), so it works on any thread, with or
 * without a Looper.
 */
public class GPSTracker {

	private final Context mContext;
	private Location location;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	/** The newest last known fix of the enabled providers, or null when there is none. */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		location = newest;
		return location;
	}

	/** True when the last call to getLocation found a fix. */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/** Asks the driver to turn location on, with a button that opens the location settings. */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not available. Do you want to open the location settings?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
