/*
 * Drives SecondScreen under Robolectric: each test registers a driver on FirstScreen, opens the
 * SecondScreen that registration starts, clicks its trip buttons and then checks the button
 * layout, the stored trip settings, the services and activities started or stopped, and the trip
 * rows stored. layout() turns the six buttons into a six-letter string and also asserts that each
 * background is the normal or blurred drawable for that state, so every layout check also checks
 * the images. Device supplies the app, a fixed GPS location and the stored trip rows. Its
 * awaitTrips waits for rows that are written on background threads.
 */
package com.ixraria.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.ixraria.Device;
import com.ixraria.gps.LocationFinder;
import com.ixraria.settings.AppSettings;
import com.ixraria.uploadservice.Upload;
import com.ixraria.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {

    /**
     * BUTTONS, DRAWABLES and BLURRED are parallel arrays, so index i names the same button in all
     * three. That index is also the position of the button's letter in "SRBDEV".
     */
    static final int[] BUTTONS = {R.id.button_started, R.id.button_reached, R.id.button_break,
            R.id.button_breakdown, R.id.button_endtrip, R.id.button_edit_vechicle_details};
    static final int[] DRAWABLES = {R.drawable.btn_started, R.drawable.btn_reached, R.drawable.btn_break,
            R.drawable.btn_breakdown, R.drawable.btn_endtrip, R.drawable.btn_editvehicle};
    static final int[] BLURRED = {R.drawable.btn_blur_started, R.drawable.btn_blur_reached, R.drawable.btn_blur_break,
            R.drawable.btn_blur_breakdown, R.drawable.btn_blur_endtrip, R.drawable.btn_blur_editvehicle};

    /**
     * Replaced before each test by Device.setUp.
     */
    Application app;

    @Before
    public void setUp() {
        app = Device.setUp();
    }

    /** Registers a driver on FirstScreen and opens the SecondScreen that it asks for. */
    public static SecondScreen open(Application app) {
        FirstScreenTest.register(Robolectric.setupActivity(FirstScreen.class), "Ravi Kumar", "KA01AB1234");
        // The Intent passed to buildActivity is the one FirstScreen started, so SecondScreen
        // receives whatever registration put in it. getNextStartedActivity also takes that Intent
        // off the shadow's queue.
        return Robolectric.buildActivity(SecondScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The six buttons as "SRBDEV", a dash for each disabled one, each with its drawable for that state. */
    static String layout(SecondScreen screen) {
        String letters = "SRBDEV";
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = (Button) screen.findViewById(BUTTONS[i]);
            // getCreatedFromResId gives the drawable resource the background was inflated from,
            // which is how the test tells the normal image from the blurred one.
            int drawable = shadowOf(button.getBackground()).getCreatedFromResId();
            // An enabled button must show its normal drawable and a disabled one its blurred
            // drawable. For example, an enabled Started button must show btn_started.
            assertEquals(button.isEnabled() ? DRAWABLES[i] : BLURRED[i], drawable);
            shown.append(button.isEnabled() ? letters.charAt(i) : '-');
        }
        return shown.toString();
    }

    static void click(SecondScreen screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void aTripFromStartToEndTrip() throws Exception {
        SecondScreen screen = open(app);
        assertEquals(Upload.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Opening the screen starts Upload. Before a trip only Started (S) and Edit Vehicle (V)
        // are enabled.
        assertEquals("S----V", layout(screen));

        // Fixes the reported location so that every row recorded by the following clicks carries
        // 12.97,77.59.
        Device.fix(12.97, 77.59);
        click(screen, R.id.button_started);
        assertTrue(AppSettings.getServiceRunning(app));
        assertEquals(LocationFinder.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Upload.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The expected trip id is the eight ddMMyyyy digits of today's date followed by 001 for
        // this trip.
        long tripId = Long.parseLong(Utility.getCurrentDate("ddMMyyyy") + "001");
        assertEquals(tripId, AppSettings.getTripId(app));
        assertEquals(CaptureImage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A trip row reads as action, way type, reason (empty here), latitude, longitude, an empty
        // field and the trip id, joined by commas.
        assertEquals("STARTED,ONWARDS,,12.97,77.59,," + tripId, Device.awaitTrips(1).get(0));
        assertEquals("-RBD-V", layout(screen));

        click(screen, R.id.button_reached);
        assertEquals(CaptureImage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After Reached on the onward way every button is disabled until the toggle is turned.
        assertEquals("------", layout(screen));

        // Unchecking the toggle stores status false, which switches to the return way and enables
        // Started again.
        screen.button_toggle.setChecked(false);
        assertFalse(AppSettings.getStatus(app));
        assertEquals("S----V", layout(screen));
        // Holding the settings' lock keeps both clicks' insert threads waiting until Reached has
        // returned.
        SharedPreferences settings = app.getSharedPreferences(AppSettings.LOCATION_TRACKER108_PREF_NAME, 0);
        // mLock is a private field of the preferences object, so setAccessible is needed before it
        // can be read.
        Field lock = settings.getClass().getDeclaredField("mLock");
        lock.setAccessible(true);
        synchronized (lock.get(settings)) {
            click(screen, R.id.button_started);
            // Starting the return way keeps the same trip id instead of making a new one.
            assertEquals(tripId, AppSettings.getTripId(app));
            assertEquals("-RBD-V", layout(screen));
            click(screen, R.id.button_reached);
            // After Reached on the return way only End Trip (E) is enabled.
            assertEquals("----E-", layout(screen));
        }
        // Once the lock is released, this waits for the two held rows, which makes four rows in
        // all.
        Device.awaitTrips(4);

        // Holding the helper's lock keeps the insert thread waiting until the click has returned.
        synchronized (screen.dbHelper) {
            // The End Trip row is held back here, so the checks below on service state, trip id
            // and the restarted Upload see state that was set before that row is stored.
            click(screen, R.id.button_endtrip);
        }
        assertFalse(AppSettings.getServiceRunning(app));
        // A trip id of 0 means no trip is open, the same as the first state in
        // buttonLayoutsFollowTheStoredTripState.
        assertEquals(0, AppSettings.getTripId(app));
        // Ending the trip starts Upload again; it was stopped when the trip began.
        assertEquals(Upload.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        List<String> rows = Device.awaitTrips(5);
        assertEquals(5, rows.size());
        assertTrue(rows.get(1).startsWith("REACHED,ONWARDS,"));
        // The two held rows may be stored in either order.
        List<String> returnWay = new ArrayList<>(rows.subList(2, 4));
        Collections.sort(returnWay);
        assertEquals(Arrays.asList("REACHED,RETURN,,12.97,77.59,," + tripId, "STARTED,RETURN,,12.97,77.59,," + tripId), returnWay);
        // The End Trip row comes last because it was held until after the first four rows had been
        // awaited.
        assertEquals("ENDTRIP,RETURN,,12.97,77.59,," + tripId, rows.get(4));

        screen.button_toggle.setChecked(true);
        // After End Trip, turning the toggle back to onward gives the start layout again.
        assertEquals("S----V", layout(screen));
    }

    @Test
    public void breakAsksForAReason() throws Exception {
        SecondScreen screen = open(app);
        Device.fix(12.97, 77.59);
        click(screen, R.id.button_started);
        Device.awaitTrips(1);

        click(screen, R.id.button_break);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is not a reason. Choosing it only shows a toast and leaves the dialog open.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(" Plese Select Reason", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Item 2 records the reason Breakfast, as the row checked below shows.
        shadowOf(dialog).clickOnItem(2);
        // Runs the pending main-looper tasks so that the dismissal has happened before isShowing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(Device.awaitTrips(2).get(1).startsWith("BREAK,ONWARDS,Breakfast,12.97,77.59,"));
        assertEquals("-RBD-V", layout(screen));

        click(screen, R.id.button_break);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling records no row; the Break Down click below makes the third row.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        click(screen, R.id.button_breakdown);
        assertEquals("Break Down captured. please edit the new vehicle number.", ShadowToast.getTextOfLatestToast());
        List<String> rows = Device.awaitTrips(3);
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).startsWith("BREAK_DOWN,ONWARDS,,"));

        // Clears the activities queued by earlier clicks so that the next getNextStartedActivity
        // returns the one Edit Vehicle starts.
        shadowOf(app).clearNextStartedActivities();
        click(screen, R.id.button_edit_vechicle_details);
        assertEquals(FirstScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonLayoutsFollowTheStoredTripState() {
        SecondScreen screen = open(app);
        // trip id, way type, action, onward toggle -> layout
        Object[][] states = {
                {0L, "ONWARDS", "empty", true, "S----V"},
                {0L, "RETURN", "ENDTRIP", false, "------"},
                {1L, "ONWARDS", "STARTED", false, "------"},
                {1L, "ONWARDS", "BREAK", true, "-RBD-V"},
                {1L, "ONWARDS", "BREAK_DOWN", false, "------"},
                {1L, "RETURN", "STARTED", true, "------"},
                {1L, "RETURN", "BREAK", false, "-RBD-V"},
                {1L, "RETURN", "REACHED", true, "------"},
                {1L, "RETURN", "ENDTRIP", true, "S----V"},
        };
        // Each state writes the trip id, way type, last action and toggle status straight into
        // AppSettings and then calls applyTripState, so layouts are checked without any clicks.
        for (Object[] state : states) {
            AppSettings.setTripId(app, (Long) state[0]);
            AppSettings.setWayType(app, (String) state[1]);
            AppSettings.setAction(app, (String) state[2]);
            AppSettings.setStatus(app, (Boolean) state[3]);
            screen.applyTripState();
            // The assertion message names the failing state, for example "RETURN BREAK false".
            assertEquals(state[1] + " " + state[2] + " " + state[3], state[4], layout(screen));
        }
    }
}
