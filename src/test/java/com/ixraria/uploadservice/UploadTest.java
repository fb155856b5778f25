/*
 * Runs a whole trip through SecondScreen, then starts Upload with the Intent that ending the trip
 * started. It checks that the user row and the trip rows reach the stub web service and that their
 * uploadedstatus becomes 1. awaitPass finds the upload loop's thread from its stack once the loop
 * sleeps after a pass, and interrupting that thread wakes the loop for another pass. Later passes
 * check the duplicate reply, an unknown reply that leaves a row pending, and that the service
 * stops itself once no network is active.
 */
package com.ixraria.uploadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixraria.Device;
import com.ixraria.locationtracker.R;
import com.ixraria.locationtracker.SecondScreen;
import com.ixraria.locationtracker.SecondScreenTest;
import com.ixraria.utility.ApplicationVariables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Set by the test and stopped in tearDown after each test.
     */
    WebServiceStub service;
    /**
     * The upload loop's thread as found by awaitPass. The test interrupts it to cut the loop's
     * sleep short and start the next pass.
     */
    Thread loop;

    @After
    public void tearDown() {
        service.stop();
    }

    /** Waits until the stand-in has had this many requests and the upload loop sleeps again. */
    Thread awaitPass(int requests) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The stub's request count keeps growing over the whole test, so later calls pass the
            // running total, for example 12 after a second pass of six.
            if (service.received().size() >= requests) {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    // The loop counts as idle only when a thread is in TIMED_WAITING with an
                    // Upload frame on its stack. Checking the request count alone could return
                    // while a pass is still marking rows.
                    if (thread.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(thread.getValue())
                            .anyMatch(frame -> frame.getClassName().equals(Upload.class.getName()))) {
                        return thread.getKey();
                    }
                }
            }
            Thread.sleep(50);
        }
        // Fails after 200 tries of 50 ms and lists the requests received.
        throw new AssertionError("no upload pass: " + service.received());
    }

    static String status(String table) {
        // Joins every row's status into one string, for example "11111" for five uploaded trip
        // rows.
        return String.join("", Device.rows("SELECT uploadedstatus FROM " + table));
    }

    @Test
    public void aTripsRowsReachTheServiceAndAreMarkedUploaded() throws Exception {
        Application app = Device.setUp();
        service = Device.serve(Files.createTempDirectory("trip-images"));
        SecondScreen screen = SecondScreenTest.open(app);
        Device.fix(12.97, 77.59);
        // Started, Reached, toggle to return, Started, Reached and End Trip make one whole trip,
        // and the five awaited rows are the trip rows it stores.
        for (int button : new int[]{R.id.button_started, R.id.button_reached, R.id.toggle,
                R.id.button_started, R.id.button_reached, R.id.button_endtrip}) {
            screen.findViewById(button).performClick();
        }
        Device.awaitTrips(5);
        Intent endTrip = null;
        // Drains the queue of started services so that endTrip ends up as the last one, the Upload
        // that End Trip starts.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            endTrip = started;
        }
        assertEquals(Upload.class.getName(), endTrip.getComponent().getClassName());
        Upload upload = Robolectric.buildService(Upload.class, endTrip).create().startCommand(0, 1).get();

        // Six requests: one user row and five trip rows.
        loop = awaitPass(6);
        assertEquals("1", status("UserDetails"));
        assertEquals("11111", status("TripDetails"));
        // The stub keeps each row as its sorted parameters, so five distinct rows are held.
        assertEquals(5, service.rows("TripDetails").size());
        assertTrue(service.rows("UserDetails").iterator().next().contains("username=Ravi Kumar, veh_reg_no=KA01AB1234"));

        // Rows the service already holds are answered "Alreday Exists", and marked too.
        Device.rows("UPDATE UserDetails SET uploadedstatus = 0");
        Device.rows("UPDATE TripDetails SET uploadedstatus = 0");
        // Wakes the sleeping loop so that it sends the rows that were just reset.
        loop.interrupt();
        awaitPass(12);
        assertEquals("1", status("UserDetails"));
        assertEquals("11111", status("TripDetails"));
        // Still five rows, because every resent row matched one the stub already held.
        assertEquals(5, service.rows("TripDetails").size());

        // Any other reply leaves the row pending.
        ApplicationVariables.URL_TRIP = service.url() + "?CASE=Unknown&";
        // Only the first trip row is reset, so this pass sends a single request, the 13th.
        Device.rows("UPDATE TripDetails SET uploadedstatus = 0 WHERE sno = 1");
        loop.interrupt();
        awaitPass(13);
        assertEquals("01111", status("TripDetails"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the woken loop stops the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loop.interrupt();
        // Waits up to five seconds for the loop thread to end before checking that the service
        // stopped itself.
        loop.join(5000);
        assertTrue(shadowOf(upload).isStoppedBySelf());
    }
}
