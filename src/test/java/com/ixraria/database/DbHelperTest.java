/*
 * Checks two DbHelper rules through its SQLite tables. setTripId derives the next trip id from the
 * trips inserted today. updateTripDetails rewrites a row's trip fields but leaves its insertedtime
 * alone and stamps updatedtime with the current date.
 */
package com.ixraria.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        // A trip id is the date as ddMMyyyy followed by a counter for the day.
        String today = Utility.getCurrentDate("ddMMyyyy");

        // With no trips stored, the day's first id ends in 001.
        db.setTripId();
        assertEquals(Long.parseLong(today + "001"), AppSettings.getTripId(app));

        // A trip of another day does not count.
        TripDetailsPojo trip = new TripDetailsPojo();
        trip.setTripid(1012020003L);
        db.insertTripDetails(trip);
        // Only the insertedtime column is changed, so it is that column, not the trip id, that
        // keeps the row out of today's count.
        db.getWritableDatabase().execSQL("UPDATE TripDetails SET insertedtime = ?", new Object[]{"01-01-2020 10:00:00"});
        db.setTripId();
        assertEquals(Long.parseLong(today + "001"), AppSettings.getTripId(app));

        trip.setTripid(Long.parseLong(today + "003"));
        db.insertTripDetails(trip);
        // Today's highest id ends in 003 while only one row is dated today, so the result 004
        // follows the highest stored id, not the row count.
        db.setTripId();
        assertEquals(Long.parseLong(today + "004"), AppSettings.getTripId(app));

        // The tenth trip's id is one digit longer, and still the day's highest.
        trip.setTripid(Long.parseLong(today + "009"));
        db.insertTripDetails(trip);
        trip.setTripid(Long.parseLong(today + "0010"));
        db.insertTripDetails(trip);
        // The expected value keeps the 00 before 11, so the counter is not padded to a fixed
        // width.
        db.setTripId();
        assertEquals(Long.parseLong(today + "0011"), AppSettings.getTripId(app));
    }

    @Test
    public void anUpdatedTripRowKeepsItsInsertedTime() {
        Application app = Device.setUp();
        DbHelper db = new DbHelper(app);
        TripDetailsPojo trip = new TripDetailsPojo();
        trip.setTripid(17122026001L);
        trip.setAction("STARTED");
        trip.setWaytype("ONWARDS");
        long sno = db.insertTripDetails(trip);
        // insertedtime is back-dated so the later check can tell whether the update overwrote it.
        db.getWritableDatabase().execSQL("UPDATE TripDetails SET insertedtime = ? WHERE sno = ?", new Object[]{"01-01-2020 10:00:00", sno});

        TripDetailsPojo stored = db.retrieveTripDetailsData(sno);
        assertEquals("STARTED", stored.getAction());
        // A freshly inserted row has no updatedtime.
        assertNull(stored.getUpdatedtime());

        // updateTripDetails finds the row by sno, so the sno must be set on the retrieved pojo
        // first; the call returns the number of rows changed.
        stored.setSno((int) sno);
        stored.setAction("REACHED");
        stored.setReason("Tea");
        stored.setImageurl("17122026001ONWARDS1.jpg");
        assertEquals(1, db.updateTripDetails(stored));
        TripDetailsPojo updated = db.retrieveTripDetailsData(sno);
        assertEquals("01-01-2020 10:00:00", updated.getInsertedtime());
        assertTrue(updated.getUpdatedtime().startsWith(Utility.getCurrentDate("dd-MM-yyyy")));
        assertEquals("REACHED", updated.getAction());
        assertEquals("Tea", updated.getReason());
        assertEquals("17122026001ONWARDS1.jpg", updated.getImageurl());
        assertEquals("ONWARDS", updated.getWaytype());
        assertEquals(17122026001L, updated.getTripid());
        // The device id was never set on the pojo, yet the stored row holds the Android id
        // upper-cased.
        assertEquals(Device.ID.toUpperCase(), updated.getDeviceid());
    }
}
