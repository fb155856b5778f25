package com.ixraria.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixraria.Device;
import com.ixraria.pojo.TripDetailsPojo;
import com.ixraria.settings.AppSettings;
import com.ixraria.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void tripIdsCountTheDaysTrips() {
        Application app = Device.setUp();
        DbHelper db = new DbHelper(app);
        String today = Utility.getCurrentDate("ddMMyyyy");

        db.setTripId();
        assertEquals(Long.parseLong(today + "001"), AppSettings.getTripId(app));

        // A trip of another day does not count.
        AppSettings.setTripId(app, 1012020003L);
        db.insertTripDetails(new TripDetailsPojo());
        db.getWritableDatabase().execSQL("UPDATE TripDetails SET insertedtime = ?", new Object[]{"01-01-2020 10:00:00"});
        db.setTripId();
        assertEquals(Long.parseLong(today + "001"), AppSettings.getTripId(app));

        AppSettings.setTripId(app, Long.parseLong(today + "003"));
        db.insertTripDetails(new TripDetailsPojo());
        db.setTripId();
        assertEquals(Long.parseLong(today + "004"), AppSettings.getTripId(app));
    }
}
