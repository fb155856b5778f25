/*
 * Drives a trip-logging screen where a toggle picks the leg (checked for onward, unchecked for
 * return) and six buttons record trip actions. Each action click saves the action and way type in
 * AppSettings, writes a trip-details row with the current GPS fix on a background thread through
 * dbInsertDetails, and calls applyTripState. applyTripState reads trip id, way type, action and
 * status back from AppSettings, starts or stops the Upload service from the service-running flag,
 * and picks one of seven button layouts in enabledisablebuttons. AppSettings is the state these
 * methods share, so every value must be saved there before applyTripState or dbInsertDetails reads
 * it.
 */
package com.ixraria.locationtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixraria.database.DbHelper;
import com.ixraria.gps.GPSTracker;
import com.ixraria.gps.LocationFinder;
import com.ixraria.pojo.TripDetailsPojo;
import com.ixraria.settings.AppSettings;
import com.ixraria.uploadservice.Upload;
import com.ixraria.utility.AppLog;
import com.ixraria.utility.Utility;

/**
 * The activity is its own listener for the toggle and for every button, and onClick tells the
 * buttons apart by view id.
 */
public class SecondScreen extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	ToggleButton button_toggle;
	Button button_start, button_reach, button_break, button_break_down, button_end_trip, button_edit_vehicle;
	/**
	 * Holds the last toggle state seen by onCheckedChanged, while the layout logic and the click
	 * handlers read the status from AppSettings instead.
	 */
	boolean onWayStatus = false;
	DbHelper dbHelper;
	/**
	 * Replaced by a new GPSTracker on every click; an insert thread reads this field when it runs,
	 * so it uses whichever tracker the field holds at that moment.
	 */
	GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.secondscreen);

			button_toggle = findViewById(R.id.toggle);
			button_start = findViewById(R.id.button_started);
			button_reach = findViewById(R.id.button_reached);
			button_break = findViewById(R.id.button_break);
			button_break_down = findViewById(R.id.button_breakdown);
			button_end_trip = findViewById(R.id.button_endtrip);
			button_edit_vehicle = findViewById(R.id.button_edit_vechicle_details);

			// The saved status is applied before the listener is attached, so restoring it here
			// does not fire onCheckedChanged and rewrites neither settings nor layouts.
			button_toggle.setChecked(AppSettings.getStatus(this));
			button_toggle.setOnCheckedChangeListener(this);
			button_start.setOnClickListener(this);
			button_reach.setOnClickListener(this);
			button_break.setOnClickListener(this);
			button_break_down.setOnClickListener(this);
			button_end_trip.setOnClickListener(this);
			button_edit_vehicle.setOnClickListener(this);
			// Any exception in the setup above skips the remaining steps, this one included, and
			// is only logged.
			dbHelper = new DbHelper(this);
		} catch (Exception e) {
			AppLog.writeLog("second_scr_onCreate" + e, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Layouts are rebuilt on every resume, so coming back from CaptureImage or FirstScreen
		// shows whatever AppSettings holds at that time.
		applyTripState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppSettings.setStatus(SecondScreen.this, AppSettings.getStatus(SecondScreen.this));
		Log.v("Stop", "On Stop");

	}

	/**
	 * Flipping the toggle switches the leg: while checked, later clicks save ONWARDS; while
	 * unchecked, they save RETURN. The layout is recomputed at once.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean status) {
		onWayStatus = status;
		Log.v("STATUS", "TOGGLE STATUS : " + status);
		// The status is saved before applyTripState, which reads it back from AppSettings rather
		// than from onWayStatus.
		AppSettings.setStatus(SecondScreen.this, status);
		AppLog.writeLog("No_EXCEPTION\n", false);
		applyTripState();

	}

	public void onClick(View v) {
		Intent captureScreen;
		try {
			// If building the tracker or the intent throws, no case runs and the click is only
			// logged.
			gps = new GPSTracker(this);
			captureScreen = new Intent(SecondScreen.this, CaptureImage.class);
		    
			switch (v.getId()) {
			// A Start on the onward leg with no open trip (id 0) opens one: the service-running
			// flag is set and LocationFinder started, so the applyTripState call below stops
			// Upload, and dbHelper.setTripId() runs before the insert reads the trip id. A Start
			// on the return leg keeps the current trip id.
			case R.id.button_started:
				Log.v("Action", "Button Started");
				AppSettings.setAction(this, AppSettings.START);
				if (AppSettings.getStatus(this)) {
					Log.v("onword", "start");
					AppSettings.setWayType(this, AppSettings.ONWARDS);
					if (AppSettings.getTripId(SecondScreen.this) == 0) {
						AppSettings.setServiceRunning(SecondScreen.this, true);
						startService(new Intent(this, LocationFinder.class));
						dbHelper.setTripId();
					}
				} else {
					Log.v("return", "start");
					AppSettings.setWayType(this, AppSettings.RETURN);
				}
				// This is called after the action and way type are saved, because
				// dbInsertDetails reads both from AppSettings.
				dbInsertDetails("");
				applyTripState();
				// CaptureImage opens right after the insert thread is started, without waiting for
				// the row to be written.
				startActivity(captureScreen);

				break;
			case R.id.button_reached:
				Log.v("Action", "Button Reached");
				AppSettings.setAction(this, AppSettings.REACHED);
				if (AppSettings.getStatus(this)) {
					Log.v("onword", "reached");
					AppSettings.setWayType(this, AppSettings.ONWARDS);
				} else {
					Log.v("return", "reached");
					AppSettings.setWayType(this, AppSettings.RETURN);
				}
			    dbInsertDetails("");
				applyTripState();
				startActivity(captureScreen);
				break;
			// No row is written in this case; the row comes only from the reason dialog, and
			// cancelling it leaves BREAK saved with no row.
			case R.id.button_break:
				Log.v("Action", "Button Break");
				AppSettings.setAction(this, AppSettings.BREAK);
				if (AppSettings.getStatus(this)) {
					AppSettings.setWayType(this, AppSettings.ONWARDS);
				} else {
					AppSettings.setWayType(this, AppSettings.RETURN);
				}
				// No branch of applyTripState names BREAK, so for example trip id 5, ONWARDS and a
				// checked toggle fall through to the status and way-type fallback and get layout
				// 1, the same buttons as after Start.
				applyTripState();
				showBreakReasons();
				break;
			// Unlike Start and Reached, a breakdown writes its row without opening CaptureImage,
			// and the vehicle screen is only suggested by the toast, not opened.
			case R.id.button_breakdown:
				Log.v("Action", "Button BreakDown");
				AppSettings.setAction(this, AppSettings.BREAK_DOWN);
				if (AppSettings.getStatus(this)) {
					AppSettings.setWayType(this, AppSettings.ONWARDS);
				} else {
					AppSettings.setWayType(this, AppSettings.RETURN);
				}
				Toast.makeText(getApplicationContext(), "Break Down captured. please edit the new vehicle number.", Toast.LENGTH_LONG).show();
				dbInsertDetails("");
				applyTripState();
				break;
			case R.id.button_endtrip:
				Log.v("Action", "Button End Trip");
				AppSettings.setAction(this, AppSettings.ENDTRIP);
				// The flag is cleared before applyTripState, so that call starts the Upload
				// service.
				AppSettings.setServiceRunning(SecondScreen.this, false);
				if (AppSettings.getStatus(this)) {
					AppSettings.setWayType(this, AppSettings.ONWARDS);
				} else {
					AppSettings.setWayType(this, AppSettings.RETURN);
				}
				dbInsertDetails("");
				applyTripState();
				// The trip id is reset to 0 last. The ENDTRIP row has already taken the ended
				// trip's id, the state refresh above still sees the ended trip and picks an
				// ENDTRIP layout, and afterwards the trip-id-0 branches apply.
				AppSettings.setTripId(SecondScreen.this, 0);
				break;
			// Opens FirstScreen without changing any AppSettings value or writing a row.
			case R.id.button_edit_vechicle_details:
				Log.v("Action", "Button Edit Vechicle");
				Intent editVehicle = new Intent(SecondScreen.this, FirstScreen.class);
				startActivity(editVehicle);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			AppLog.writeLog("EXCEPTION" + e, false);
		}

	}

	/**
	 * Branch order matters: trip id 0 is tested first, so with no open trip only the toggle
	 * decides (checked gives layout 0 with Start and Edit, unchecked gives layout 3 with
	 * everything disabled), and way type and action count only once a trip is open.
	 */
	public void applyTripState() {

		Log.v("ACTION", "T ID : " + AppSettings.getTripId(SecondScreen.this));
		Log.v("ACTION", "T WAY : " + AppSettings.getWayType(SecondScreen.this));
		Log.v("ACTION", "T ACT : " + AppSettings.getAction(SecondScreen.this));
		Log.v("ACTION", "T STA : " + AppSettings.getStatus(SecondScreen.this));
		try {
			// This screen starts Upload whenever the service-running flag is false and stops it
			// whenever it is true, on every refresh; an onward Start on a new trip sets the flag
			// and End Trip clears it.
			if (AppSettings.getServiceRunning(this)) {
				Intent mIntent = new Intent(this, Upload.class);
				stopService(mIntent);
			} else {
				Intent mIntent = new Intent(this, Upload.class);
				startService(mIntent);
			}
             
			// Start Button Case
			if ((AppSettings.getTripId(SecondScreen.this) == 0) && AppSettings.getStatus(SecondScreen.this)) {
				enabledisablebuttons(0);

				// Return Case
			} else if ((AppSettings.getTripId(SecondScreen.this) == 0) && !AppSettings.getStatus(SecondScreen.this)) {
				enabledisablebuttons(3);

				// OnWords Way
			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.START)) && (AppSettings.getStatus(SecondScreen.this))) {
				Log.v("onwords", "start  true");
				enabledisablebuttons(1);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.START)) && (!AppSettings.getStatus(SecondScreen.this))) {
				Log.v("onwords", "start  false");
				enabledisablebuttons(2);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.REACHED)) && (AppSettings.getStatus(SecondScreen.this))) {
				Log.v("onwords", "reached  true");
				enabledisablebuttons(3);
			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.REACHED)) && (!AppSettings.getStatus(SecondScreen.this))) {
				Log.v("onwords", "reached  true");
				enabledisablebuttons(4);

				// RETURN WAY
			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.START)) && (AppSettings.getStatus(SecondScreen.this))) {
				Log.v("return", "start  true");
				enabledisablebuttons(3);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.START)) && (!AppSettings.getStatus(SecondScreen.this))) {
				Log.v("return", "start  false");
				enabledisablebuttons(5);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.REACHED)) && (AppSettings.getStatus(SecondScreen.this))) {
				Log.v("return", "reached  true");
				enabledisablebuttons(3);
			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.REACHED)) && (!AppSettings.getStatus(SecondScreen.this))) {
				Log.v("return", "reached  false");
				enabledisablebuttons(6);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.ENDTRIP)) && (AppSettings.getStatus(SecondScreen.this))) {
				enabledisablebuttons(0);

			} else if ((AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN)) && (AppSettings.getAction(SecondScreen.this).equalsIgnoreCase(AppSettings.ENDTRIP)) && (!AppSettings.getStatus(SecondScreen.this))) {
				enabledisablebuttons(3);

			} else if ((AppSettings.getStatus(SecondScreen.this)) && (AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS))) {
				enabledisablebuttons(1);

			} else if ((!AppSettings.getStatus(SecondScreen.this)) && (AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN))) {
				enabledisablebuttons(1);

			} else if ((AppSettings.getStatus(SecondScreen.this)) && (AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.RETURN))) {
				enabledisablebuttons(3);

			} else if ((!AppSettings.getStatus(SecondScreen.this)) && (AppSettings.getWayType(SecondScreen.this).equalsIgnoreCase(AppSettings.ONWARDS))) {
				enabledisablebuttons(3);

			} else {
				// Reached only with an open trip whose way type is neither ONWARDS nor RETURN,
				// because the four branches above cover both toggle states for both way types.
				Toast.makeText(SecondScreen.this, "FALSE", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// On an exception the buttons keep their previous layout, though the Upload start or
			// stop above may already have happened.
			AppLog.writeLog("second_scr_listner_EXCEPTION: " + e, false);
		}

	}

	/**
	 * Each layout sets all six buttons and pairs the normal drawable with enabled and the blurred
	 * one with disabled, so the result never depends on the previous layout; an unknown id leaves
	 * the buttons as they are.
	 */
	public void enabledisablebuttons(int switchId) {
		Log.v("ID", "ID ; " + switchId);
        
		try {
			switch (switchId) {
			case 0: // Start Case
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_started));
				button_start.setEnabled(true);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_blur_reached));
				button_reach.setEnabled(false);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_blur_break));
				button_break.setEnabled(false);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_blur_breakdown));
				button_break_down.setEnabled(false);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_editvehicle));
				button_edit_vehicle.setEnabled(true);
				break;

			case 1: // on words starts 
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_blur_started));
				button_start.setEnabled(false);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_reached));
				button_reach.setEnabled(true);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_break));
				button_break.setEnabled(true);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_breakdown));
				button_break_down.setEnabled(true);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_editvehicle));
				button_edit_vehicle.setEnabled(true);
				break;

			// Every button disabled, the same as layout 3; used when the toggle is cleared during
			// an onward leg before Reached.
			case 2: // on onward start false:
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_blur_started));
				button_start.setEnabled(false);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_blur_reached));
				button_reach.setEnabled(false);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_blur_break));
				button_break.setEnabled(false);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_blur_breakdown));
				button_break_down.setEnabled(false);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_blur_editvehicle));
				button_edit_vehicle.setEnabled(false);
				break;

			case 3: // all buttons disabled
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_blur_started));
				button_start.setEnabled(false);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_blur_reached));
				button_reach.setEnabled(false);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_blur_break));
				button_break.setEnabled(false);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_blur_breakdown));
				button_break_down.setEnabled(false);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_blur_editvehicle));
				button_edit_vehicle.setEnabled(false);
				break;

			// Start and Edit enabled: the onward leg is reached and the toggle cleared, so the
			// return leg can begin.
			case 4: // reach false
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_started));
				button_start.setEnabled(true);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_blur_reached));
				button_reach.setEnabled(false);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_blur_break));
				button_break.setEnabled(false);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_blur_breakdown));
				button_break_down.setEnabled(false);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_editvehicle));
				button_edit_vehicle.setEnabled(true);
				break;

			// Return leg under way: Reached, Break, Breakdown and Edit are enabled.
			case 5: // return way start false
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_blur_started));
				button_start.setEnabled(false);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_reached));
				button_reach.setEnabled(true);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_break));
				button_break.setEnabled(true);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_breakdown));
				button_break_down.setEnabled(true);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_blur_endtrip));
				button_end_trip.setEnabled(false);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_editvehicle));
				button_edit_vehicle.setEnabled(true);
				break;
			// After the return leg is reached, only End Trip is enabled.
			case 6: // return reach false
				button_start.setBackground(getResources().getDrawable(R.drawable.btn_blur_started));
				button_start.setEnabled(false);
				button_reach.setBackground(getResources().getDrawable(R.drawable.btn_blur_reached));
				button_reach.setEnabled(false);
				button_break.setBackground(getResources().getDrawable(R.drawable.btn_blur_break));
				button_break.setEnabled(false);
				button_break_down.setBackground(getResources().getDrawable(R.drawable.btn_blur_breakdown));
				button_break_down.setEnabled(false);
				button_end_trip.setBackground(getResources().getDrawable(R.drawable.btn_endtrip));
				button_end_trip.setEnabled(true);
				button_edit_vehicle.setBackground(getResources().getDrawable(R.drawable.btn_blur_editvehicle));
				button_edit_vehicle.setEnabled(false);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A failure part-way leaves the buttons already set in the new layout and the rest in
			// the old one.
			AppLog.writeLog("second_scr_enable_disable_EXCEPTION" + e, false);
		}
	}

	/**
	 * Asks for the break reason in a single-choice dialog.
	 * */
	private void showBreakReasons() {

		// Index 0 is a prompt entry: picking it shows a toast and keeps the dialog open, while any
		// other index writes a row with that entry's text as the reason and closes the dialog.
		final String[] breakReasons = { "Select", "Tea", "Breakfast", "Lunch", "Other" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Break Reason");
		// -1 starts the list with no item chosen, so the first tap always fires the listener.
		builder.setSingleChoiceItems(breakReasons, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				if (position > 0) {
					dbInsertDetails(breakReasons[position]);
					dialog.dismiss();
				} else {
					Toast.makeText(SecondScreen.this, " Plese Select Reason", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Cancelling writes no row, though BREAK stays saved as the action in AppSettings.
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns at once and builds and inserts the row on a new thread, so callers go on to refresh
	 * layouts or open CaptureImage before the insert finishes.
	 */
	private void dbInsertDetails(final String reason) {
		// The trip id, way type and action are taken now, so a later click or End Trip's reset to
		// 0 can't reach this row.
		final long tripId = AppSettings.getTripId(SecondScreen.this);
		final String wayType = AppSettings.getWayType(SecondScreen.this);
		final String action = AppSettings.getAction(SecondScreen.this);
		Runnable r = new Runnable() {
			public void run() {
				try {
					TripDetailsPojo tripDetails = new TripDetailsPojo();
					// The user id below is read when the thread runs, not when dbInsertDetails
					// is called.
					Location location = gps.getLocation();
					tripDetails.setDeviceid(Utility.getDeviceId(SecondScreen.this));
					tripDetails.setTripid(tripId);
					tripDetails.setUserid(AppSettings.getUserId(SecondScreen.this));
					tripDetails.setWaytype(wayType);
					tripDetails.setAction(action);
					// Coordinates are stored as decimal strings built from the doubles, so a
					// latitude of 12.5 is stored as "12.5".
					tripDetails.setLatitude("" + location.getLatitude());
					tripDetails.setLongitude("" + location.getLongitude());
					tripDetails.setReason(reason);
					// The name of the provider that gave the fix is stored as the location type.
					tripDetails.setLocationtype(location.getProvider());
					dbHelper.insertTripDetails(tripDetails);
				} catch (Exception e) {
					AppLog.writeLog("Second_scr_db_insert_EXCEPTION" + e, false);
					// A toast has to be shown from the UI thread, so the error message is posted
					// there with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "insert db_exception", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		// Each insert gets its own thread, so rows from two quick clicks can reach the database in
		// either order.
		Thread thread = new Thread(r);
		thread.start();
	}

}
