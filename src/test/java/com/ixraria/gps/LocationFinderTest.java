/*
 * Drives LocationFinder through a trip. SecondScreen's Start writes the first row and starts the
 * service, and simulated GPS fixes then add rows. A new start command asks for updates again at
 * AppSettings' intervals. After End trip, the next fix stops the service without adding a row.
 */
package com.ixraria.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;

import com.ixraria.Device;
import com.ixraria.settings.AppSettings;
import com.ixraria.locationtracker.R;
import com.ixraria.locationtracker.SecondScreen;
import com.ixraria.locationtracker.SecondScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    @Test
    public void logsPositionsDuringATripAndStopsAfterEndTrip() throws Exception {
        Application app = Device.setUp();
        SecondScreen screen = SecondScreenTest.open(app);
        // A fix before Start gives the start row its position, 12.97, 77.59.
        Device.fix(12.97, 77.59);
        screen.findViewById(R.id.button_started).performClick();
        Device.awaitTrips(1);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LocationFinder.class.getName()));
        // Robolectric does not run started services on its own, so the test builds the service
        // from the captured intent and starts it.
        LocationFinder finder = Robolectric.buildService(LocationFinder.class, started).create().startCommand(0, 1).get();

        // The first of these four fixes repeats the start row's position and the third repeats the
        // second, so both are skipped: two rows are added, three in all.
        Device.fix(12.97, 77.59);
        Device.fix(12.98, 77.60);
        Device.fix(12.98, 77.60);
        Device.fix(12.99, 77.61);
        List<String> rows = Device.trips();
        assertEquals(3, rows.size());
        // Longitude 77.60 is stored as 77.6, the double's string form.
        assertEquals("STARTED,ONWARDS,,12.98,77.6,," + AppSettings.getTripId(app), rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("STARTED,ONWARDS,,12.99,77.61,,"));
        assertFalse(shadowOf(finder).isStoppedBySelf());

        // The next trip's start asks for fixes at AppSettings' intervals.
        AppSettings.setLoggingInterval(app, 2);
        AppSettings.setDistanceInterval(app, 50);
        // The request interval is the logging interval in minutes times 60000, so 2 gives 120000
        // ms; the distance interval is passed on as metres.
        finder.onStartCommand(started, 0, 2);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<LocationRequest> requests = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER);
        // A single GPS request shows that the new call replaced the listener's earlier request
        // instead of adding a second.
        assertEquals(1, requests.size());
        assertEquals(120_000, requests.get(0).getIntervalMillis());
        assertEquals(50f, requests.get(0).getMinUpdateDistanceMeters(), 0);

        screen.findViewById(R.id.toggle).performClick();
        screen.findViewById(R.id.button_started).performClick();
        screen.findViewById(R.id.button_reached).performClick();
        screen.findViewById(R.id.button_endtrip).performClick();
        // Start, Reached and End trip each write a row: three more, six in all.
        Device.awaitTrips(6);
        // The tracking flag is now cleared, so this fix stops the service and is not stored,
        // leaving the count at six.
        Device.fix(13.01, 77.63);
        assertTrue(shadowOf(finder).isStoppedBySelf());
        assertEquals(6, Device.trips().size());
    }
}
