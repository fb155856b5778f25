/*
 * Background service that sends local SQLite rows still marked uploadedstatus '0' to HTTP
 * endpoints, one GET request per row, with the row's columns carried as a query string.
 * onStartCommand runs startUploadingService on a new thread, and the service stays alive while
 * that loop runs. Each pass sends pending UserDetails rows first and then pending TripDetails
 * rows. When the first line of the server's reply shows success for a row, DbHelper marks that row
 * as uploaded. The pass then sleeps 30 seconds and starts again.
 */
package com.ixraria.uploadservice;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.ixraria.database.DbHelper;
import com.ixraria.utility.ApplicationVariables;
import com.ixraria.utility.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Upload extends Service {

	/**
	 * Created in onCreate, which Android runs before onStartCommand, and then shared by the worker
	 * thread for its queries and its status updates.
	 */
	private DbHelper database;

	@Override
	public IBinder onBind(Intent arg0) {
		// Only supports being started; it does not support binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		database = new DbHelper(this);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// Unlike onStartCommand, this runs the upload loop on the calling thread.
		startUploadingService();
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The loop makes blocking network calls and sleeps for 30 seconds between passes, so it
		// runs on its own thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				startUploadingService();
			}
		};
		Thread t = new Thread(r);
		t.start();
		// START_STICKY lets the system recreate the service after killing it, and each new
		// onStartCommand starts a fresh worker thread.
		return START_STICKY;
	}

	// Uploads pending user and trip rows, repeating every 30 seconds while the network stays connected
	private void startUploadingService() {
		Log.v("Newwork Available", NetworkUtil.isNetworkConnected(this) + "");
		// The loop ends only when the network check fails. The service then stops itself.
		while (NetworkUtil.isNetworkConnected(this)) {
			SQLiteDatabase db = database.getWritableDatabase();
			// Pending users are sent in ascending userid order.
			String q = "SELECT * FROM " + "UserDetails WHERE uploadedstatus = '0' ORDER BY userid ASC;";
			Cursor cursor = db.rawQuery(q, null);
			Log.v("Query", q);
			if (cursor != null && cursor.getCount() != 0) {
				// The network is checked again before each row, so if the connection drops partway
				// through, the remaining rows stay '0' for a later pass.
				while (cursor.moveToNext() && NetworkUtil.isNetworkConnected(getBaseContext())) {
					try {
						// Column values are joined as they are; for example, username "A B"
						// becomes username=A%20B after the space replacement below.
						String uploadData = "userid=" + cursor.getString(cursor.getColumnIndex("userid"))
								+ "&deviceid="
								+ cursor.getString(cursor.getColumnIndex("deviceid"))
								+ "&username="
								+ cursor.getString(cursor.getColumnIndex("username"))
								+ "&veh_reg_no="
								+ cursor.getString(cursor.getColumnIndex("veh_reg_no"))
								+ "&insertedtime="
								+ cursor.getString(cursor.getColumnIndex("insertedtime"));
						String link = ApplicationVariables.URL_USER + uploadData;
						// Spaces become %20 so that the URI constructor accepts the link, e.g.
						// "veh_reg_no=KA 01" becomes "veh_reg_no=KA%2001".
						link = link.replaceAll(" ", "%20");
						Log.v("Link", link);

						URI url = new URI(link);
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet();
						request.setURI(url);

						HttpResponse response = client.execute(request);
                        // Only the first line of the response body is read, and the success test
                        // below uses only that line.
                        String line = new BufferedReader(new InputStreamReader(response.getEntity().getContent())).readLine();
						// A new client is created and shut down for each row, so no connection is
						// kept between requests.
						client.getConnectionManager().shutdown();
						Log.v("1 Response", "LIne " + line);
						if (line == null) {
							Log.v("1 Response IF", "User Line " + line);
						}
						else {
							Log.v("1 Response ElSE", "User Line " + line);
						}
						// A row is marked uploaded only when the first response line contains
						// "Success" or "Alreday Exists". Any other reply leaves it '0', and it is
						// sent again on the next pass.
						if (line != null && (line.contains("Success") || line.contains("Alreday Exists"))) {
                                // Passes the first column of the current row, read as an int, to
                                // updateUserStatus.
                                database.updateUserStatus(cursor.getInt(0));
                        }
					} catch (Exception e) {
						Log.e("Exception", "" + e.getMessage());
						Log.e("Exception STACK", "" + e.getStackTrace());
						Log.e("Exception E", "" + e);
					}
					Log.e("After", "After Block");
				}
				Log.e("After", "While Block");
			}
			// Closed here because the cursor variable is reused for the trip query.
			cursor.close();
			
			// Pending trips are sent in ascending sno order, after the users of the same pass.
			q = "SELECT * FROM " + "TripDetails WHERE uploadedstatus = '0' ORDER BY sno ASC;";
			cursor = db.rawQuery(q, null);
			Log.v("Query", q);
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext() && NetworkUtil.isNetworkConnected(getBaseContext())) {
					try {
						// Built the same way as the user upload, with eleven name=value pairs
						// taken from the trip columns.
						String uploadData = "userid=" + cursor.getString(cursor.getColumnIndex("userid")) + "&deviceid="
								+ cursor.getString(cursor.getColumnIndex("deviceid")) + "&tripid="
								+ cursor.getString(cursor.getColumnIndex("tripid")) + "&waytype="
								+ cursor.getString(cursor.getColumnIndex("waytype")) + "&action="
								+ cursor.getString(cursor.getColumnIndex("action")) + "&reason="
								+ cursor.getString(cursor.getColumnIndex("reason")) + "&latitude="
								+ cursor.getString(cursor.getColumnIndex("latitude")) + "&longititude="
								+ cursor.getString(cursor.getColumnIndex("longitude")) + "&locationtype="
								+ cursor.getString(cursor.getColumnIndex("locationtype")) + "&imageurl="
								+ cursor.getString(cursor.getColumnIndex("imageurl")) + "&insetedtime="
								+ cursor.getString(cursor.getColumnIndex("insertedtime"));
						String link = ApplicationVariables.URL_TRIP + uploadData;
						link = link.replaceAll(" ", "%20");
						Log.v("Link", link);

						URI url = new URI(link);
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet();
						request.setURI(url);

						HttpResponse response = client.execute(request);
                        String line = new BufferedReader(new InputStreamReader(response.getEntity().getContent())).readLine();
						client.getConnectionManager().shutdown();
						Log.v("2 Response", "LIne " + line);
						if (line == null) {
							Log.v("2 Response IF", "User Line " + line);
						}
						else {
							Log.v("2 Response ElSE", "User Line " + line);
						}
						// Uses the same success test as the user upload, and marks the row through
						// updateTripStatus with the row's first column.
						if (line != null && (line.contains("Success") || line.contains("Alreday Exists"))) {
                                database.updateTripStatus(cursor.getInt(0));
                        }
					} catch (Exception e) {
						Log.e("Exception", "" + e.getMessage());
						Log.e("Exception STACK", "" + e.getStackTrace());
						Log.e("Exception E", "" + e);
					}
					Log.e("After", "After Block");
				}
				Log.e("After", "While Block");
			}
			cursor.close();
		
			Log.e("After", "IFs Block");
			try {
				// Waits 30 seconds between passes; an interrupt only ends the wait early, and the
				// loop then carries on.
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the network check at the top of the loop fails.
		stopUploadService();
	}

	private void stopUploadService() {
		Log.v("StopService", "Stop Service Method");
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Destroy", "onDestroy");
	}

}
