/*
 * Gives each Robolectric test the device state the app reads and a way to inspect what it stored.
 * setUp writes an Android id into the secure settings and marks external storage as mounted. serve
 * points the app's web service URLs at a local WebServiceStub, and fix sends a GPS fix through the
 * shadowed LocationManager. trips and rows read the app's SQLite tables back as comma-joined
 * strings. fix moves the shadowed clock a minute forward before stamping each fix, so fixes are
 * spaced one minute apart.
 */
package com.ixraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.ixraria.database.DbHelper;
import com.ixraria.utility.ApplicationVariables;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.WebServiceStub;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device's part in the tests: an Android id, mounted storage, GPS fixes, and the stored rows. */
public final class Device {

    /**
     * The tests expect the app to use this id upper-cased, both on stored rows and as the folder
     * name on external storage.
     */
    public static final String ID = "testdevice0001";

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves ANDROID_ID unset, so it is written into the secure settings before
        // any screen is opened.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ID);
        // External storage is marked as mounted because the capture tests write photos under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    /** Starts the web service stand-in and points ApplicationVariables' URLs at it. */
    public static WebServiceStub serve(Path images) throws IOException {
        WebServiceStub service = new WebServiceStub(0, images);
        // The user and trip URLs end in "&" so query parameters can follow; the image URL takes
        // only the CASE value because the upload sends its file as the POST body.
        ApplicationVariables.URL_USER = service.url() + "?CASE=UserDetails&";
        ApplicationVariables.URL_TRIP = service.url() + "?CASE=TripDetails&";
        ApplicationVariables.URL_IMAGE = service.url() + "?CASE=TripImages";
        return service;
    }

    /** A GPS fix at the given place, a minute after the last one. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Idling the main looper for a minute advances the shadowed clock and runs any tasks due,
        // so the time read below is one minute after the previous fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Both time stamps are set so the fix is complete; GPSTracker.getLocation picks the newest
        // last known fix by getTime.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        // The shadow hands the fix to listeners registered for GPS, such as a running
        // LocationFinder, and makes it the provider's last known fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs what the delivery posted to the main looper, so the listener has handled the fix
        // before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TripDetails rows as "action,waytype,reason,latitude,longitude,imageurl,tripid", in order. */
    public static List<String> trips() {
        // Ordering by sno keeps insertion order.
        return rows("SELECT action,waytype,reason,latitude,longitude,imageurl,tripid FROM TripDetails ORDER BY sno");
    }

    /** Waits for the rows that the screens write on their own threads. */
    public static List<String> awaitTrips(int count) throws InterruptedException {
        // Polls every 50 ms, at most 100 times (about five seconds). If fewer than count rows
        // exist by then, it returns them anyway and the caller's assertions report the shortfall.
        for (int i = 0; i < 100 && trips().size() < count; i++) {
            Thread.sleep(50);
        }
        return trips();
    }

    public static List<String> rows(String query) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A SQL NULL column is appended as the text "null"; an empty string leaves nothing
                // between the commas.
                row.append(i == 0 ? "" : ",").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
