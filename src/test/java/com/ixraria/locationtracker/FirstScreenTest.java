/*
 * Tests the registration form. Continue checks the name and vehicle number, stores a user row only
 * when that pair is new, records the userid in AppSettings and opens SecondScreen. A reopened form
 * is prefilled with the newest user. Invalid input shows a toast, opens nothing and stores
 * nothing.
 */
package com.ixraria.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ixraria.Device;
import com.ixraria.database.DbHelper;
import com.ixraria.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    Application app;

    @Before
    public void setUp() {
        app = Device.setUp();
    }

    /**
     * Fills both fields and taps Continue, the same path a driver takes.
     */
    static void register(FirstScreen screen, String name, String number) {
        ((EditText) screen.findViewById(R.id.edittext_username)).setText(name);
        ((EditText) screen.findViewById(R.id.edittext_reg_no)).setText(number);
        screen.findViewById(R.id.button_continue).performClick();
    }

    @Test
    public void continueStoresTheUserOnceAndOpensSecondScreen() {
        FirstScreen screen = Robolectric.setupActivity(FirstScreen.class);
        // The first user gets userid 1.
        register(screen, "Ravi Kumar", "KA01AB1234");
        assertEquals(SecondScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppSettings.getUserId(app));
        assertEquals("KA01AB1234", new DbHelper(app).retrieveUserDetailsData(1).getVeh_reg_no());

        // The same name and number again reuse the stored row.
        register(screen, "Ravi Kumar", "KA01AB1234");
        assertEquals(1, AppSettings.getUserId(app));
        // Changing only the number makes a new user, with id 2.
        register(screen, "Ravi Kumar", "KA01AB9999");
        assertEquals(2, AppSettings.getUserId(app));
        // Two rows in all, so repeating the first pair added none.
        assertEquals(2, Device.rows("SELECT userid FROM UserDetails").size());

        // The form opens prefilled with the newest user.
        FirstScreen again = Robolectric.setupActivity(FirstScreen.class);
        assertEquals("Ravi Kumar", ((EditText) again.findViewById(R.id.edittext_username)).getText().toString());
        assertEquals("KA01AB9999", ((EditText) again.findViewById(R.id.edittext_reg_no)).getText().toString());
    }

    @Test
    public void registrationChecks() {
        FirstScreen screen = Robolectric.setupActivity(FirstScreen.class);
        // A number of spaces only counts as missing.
        register(screen, "Ravi", "  ");
        assertEquals("Please Enter Details", ShadowToast.getTextOfLatestToast());
        // Nine and eleven characters are both rejected, while the accepted KA01AB1234 has ten.
        register(screen, "Ravi", "KA01AB123");
        assertEquals("Invalid Vehicle Number", ShadowToast.getTextOfLatestToast());
        register(screen, "Ravi", "KA01AB12345");
        assertEquals("Invalid Vehicle Number", ShadowToast.getTextOfLatestToast());

        // None of the rejected attempts opened a screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNull(started);
        assertEquals(0, Device.rows("SELECT userid FROM UserDetails").size());
    }
}
