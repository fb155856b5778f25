/*
 * Keeps a local SQLite store of users and trip events on the device, and uses AppSettings to carry
 * the current user id and trip id between calls. insertUserDetails finds or adds a user row and
 * saves its id in AppSettings. insertTripDetails then stamps that saved id on each new trip row,
 * and setTripId builds the next trip id from the rows inserted today. Rows start with
 * uploadedstatus 0, and updateUserStatus and updateTripStatus set a single row to 1. Several
 * methods close the database handle, so every query method opens it again before use.
 */
package com.ixraria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixraria.pojo.TripDetailsPojo;
import com.ixraria.pojo.UserDetailsPojo;
import com.ixraria.settings.AppSettings;
import com.ixraria.utility.AppLog;
import com.ixraria.utility.Utility;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "NHAI.db";
    /**
     * Holds the same value as DATABASE_NAME; only DATABASE_NAME is passed to the helper in the
     * constructor.
     */
    public static final String DATABASE_FILE_NAME = "NHAI.db";
    public static final String TABLE_USER_DETAILS = "UserDetails";
    public static final String TABLE_TRIP_DETAILS = "TripDetails";

    /**
     * Raising this calls onUpgrade, which only logs, so a change to the create strings below
     * reaches only a database that is created fresh.
     */
    private static final int DATABASE_VERSION = 1;


    public static final String SNO= "sno";
    public static final String USER_ID= "userid";
    public static final String USER_NAME= "username";
    public static final String VEH_REG_NO= "veh_reg_no";
    public static final String TRIP_ID= "tripid";
    public static final String ACTION= "action";
    public static final String REASON= "reason";
    public static final String DEVICE_ID= "deviceid";
    public static final String LAT= "latitude";
    public static final String LONG= "longitude";
    public static final String LOCATIONTYPE= "locationtype";
    public static final String IMAGE_URL= "imageurl";
    public static final String WAY_TYPE= "waytype";
    public static final String INSERTED_TIME= "insertedtime";
    public static final String UPDATED_TIME= "updatedtime";
    public static final String UPLOADED_STATUS= "uploadedstatus";

    /**
     * userid is autoincrement, so real ids start at 1 and 0 can stand for "no such user" in
     * isUserAvailable and insertUserDetails. The CURRENT_TIMESTAMP default is never used by the
     * insert methods here, because they write insertedtime themselves.
     */
    private static final String DATABASE_CREATE1 = "create table " + TABLE_USER_DETAILS +
            "(" + USER_ID + " integer primary key autoincrement, " + DEVICE_ID + " VARCHAR(15) DEFAULT NULL" + ", " +
            USER_NAME + " VARCHAR(15) DEFAULT NULL" + "," + VEH_REG_NO + " VARCHAR(15) DEFAULT NULL," +
            INSERTED_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " + UPLOADED_STATUS + " INT(1) DEFAULT 0" +
            ");";

    /**
     * tripid, latitude and longitude are stored as text. setTripId casts tripid to integer to
     * order it, and locationExist compares coordinates as exact strings.
     */
    private static final String DATABASE_CREATE2 = "create table " + TABLE_TRIP_DETAILS + "(" + SNO + " INTEGER " + " primary key autoincrement," +
            DEVICE_ID + " VARCHAR(15) DEFAULT NULL," + USER_ID + " INTEGER ," +
            TRIP_ID + " VARCHAR(50) DEFAULT NULL," + WAY_TYPE + " VARCHAR(50) DEFAULT NULL," + ACTION + " VARCHAR(20) DEFAULT NULL," +
            REASON + " VARCHAR(100) DEFAULT NULL," + LAT + " VARCHAR(20) DEFAULT NULL," +
            LONG + " VARCHAR(20) DEFAULT NULL," + LOCATIONTYPE + " VARCHAR(20) DEFAULT NULL," + IMAGE_URL + " VARCHAR(100) DEFAULT NULL," +
            INSERTED_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP," +UPLOADED_STATUS + " INT(1) DEFAULT 0," +
            UPDATED_TIME + " DATETIME DEFAULT NULL" + ");";

    /**
     * getInstance fills this once and keeps the context of its first caller, but the public
     * constructor can still make further instances.
     */
    private static DbHelper instance;
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        Log.v("db created", "constructor");
    }
    /**
     * synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized DbHelper getInstance(Context context){
        if(instance==null){
            instance=new DbHelper(context );
        }
        return instance;
    }

    Context context;
    /**
     * Static and overwritten by each query method, so it only ever holds the last query built by
     * any instance.
     */
    public static String Select_Query= null;

    @Override
    public void onCreate(SQLiteDatabase database) {
        //*************  creating table UserDetails *************
        database.execSQL(DATABASE_CREATE1);
        Log.v("check", "first table createdUserDetails");
        //************* creating table TripDetails *************
        database.execSQL(DATABASE_CREATE2);
        Log.v("check", "first table createdTripDetails");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("on upgraded","on upgraded");
    }

    //******** method to insert user details if the user is not stored yet *******

    public void insertUserDetails(UserDetailsPojo userDetailsPojo) {
        // Runs before the database is opened here because isUserAvailable closes the database when
        // it finishes.
        long insertid =  isUserAvailable(userDetailsPojo.getUsername(),userDetailsPojo.getVeh_reg_no());
        // 0 means no row matched the username and registration pair, so a new row is added.
        // Otherwise the existing userid is reused and nothing is inserted.
        if (insertid == 0) {
             SQLiteDatabase database = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DEVICE_ID, userDetailsPojo.getDeviceid());
            values.put(USER_NAME, userDetailsPojo.getUsername());
            values.put(VEH_REG_NO, userDetailsPojo.getVeh_reg_no());
            values.put(INSERTED_TIME, Utility.getCurrentDate("dd-MM-yyyy HH:mm:ss"));
            values.put(UPLOADED_STATUS, 0);
            // insert returns the new rowid, which equals userid for this autoincrement key, or -1
            // on failure. Whatever it returns is what gets stored in AppSettings below.
            insertid = database.insert(TABLE_USER_DETAILS, null, values);
            values.clear();
            database.close();
        }
        // Runs on both paths, so AppSettings always ends up holding the id of the current user,
        // whether that row is old or new.
        AppSettings.setUserId(context, insertid);
        Log.v("ID", "USER ID : "+insertid);
    }
    //******** method to retrieve user details *******
    public UserDetailsPojo retrieveUserDetailsData(long userid) {
        SQLiteDatabase database  = getReadableDatabase();
        // If no row has this userid, the empty pojo is returned with its default field values
        // rather than null.
        UserDetailsPojo userDetailsPojo = new UserDetailsPojo();
        Select_Query = "SELECT * from " + TABLE_USER_DETAILS + " WHERE " + USER_ID + "=" + userid + ";";
        Cursor cursor = database.rawQuery(Select_Query, null);
        if (cursor.moveToNext()) {
            userDetailsPojo.setDeviceid(cursor.getString(cursor.getColumnIndex(DEVICE_ID)));
            userDetailsPojo.setInsertedtime(cursor.getString(cursor.getColumnIndex(INSERTED_TIME)));
            userDetailsPojo.setUserid(cursor.getInt(cursor.getColumnIndex(USER_ID)));
            userDetailsPojo.setUsername(cursor.getString(cursor.getColumnIndex(USER_NAME)));
            userDetailsPojo.setVeh_reg_no(cursor.getString(cursor.getColumnIndex(VEH_REG_NO)));
        }
        cursor.close();
        return userDetailsPojo;
    }

    //******** method to insert trip details *******

    public long insertTripDetails(TripDetailsPojo tripDetailsPojo){
        // Unlike most methods here, this one leaves the database open after the insert.
        SQLiteDatabase database = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, Utility.getDeviceId(context));
        // The user id comes from AppSettings, not from the pojo. insertUserDetails must run first,
        // or the row gets whatever value is stored there. The trip id comes from the pojo.
        values.put(USER_ID, AppSettings.getUserId(context));
        values.put(TRIP_ID, tripDetailsPojo.getTripid());
        values.put(WAY_TYPE, tripDetailsPojo.getWaytype());
        values.put(ACTION, tripDetailsPojo.getAction());
        values.put(REASON, tripDetailsPojo.getReason());
        values.put(LAT, tripDetailsPojo.getLatitude());
        values.put(LONG, tripDetailsPojo.getLongitude());
        values.put(IMAGE_URL, tripDetailsPojo.getImageurl());
        values.put(LOCATIONTYPE, tripDetailsPojo.getLocationtype());
        values.put(INSERTED_TIME, Utility.getCurrentDate("dd-MM-yyyy HH:mm:ss"));
        values.put(UPLOADED_STATUS, tripDetailsPojo.getUploadedstatus());
        // Logs the pojo's fields before the insert.
        tripDetailsPojo.printValues();
        // Returns the new sno, or -1 if the insert fails. updateTripDetails and updateTripStatus
        // locate rows by this value.
        long id = database.insert(TABLE_TRIP_DETAILS, null, values);
        Log.v("ID INSERT Query", id+"userid :"+AppSettings.getUserId(context)+"tripid : "+ AppSettings.getTripId(context));
        return id;
    }

    //******** method to retrieve trip details *******

    public TripDetailsPojo retrieveTripDetailsData(long sno) {
        SQLiteDatabase database  = getReadableDatabase();
        TripDetailsPojo tripDetailsPojo = new TripDetailsPojo();
        Select_Query = "select * from " + TABLE_TRIP_DETAILS + " where " + SNO + "=" + sno + ";";
        Log.v("query", "" + Select_Query);
        Cursor cursor = database.rawQuery(Select_Query, null);
        if (cursor.moveToNext()) {
            tripDetailsPojo.setAction(cursor.getString(cursor.getColumnIndex(ACTION)));
            tripDetailsPojo.setDeviceid(cursor.getString(cursor.getColumnIndex(DEVICE_ID)));
            tripDetailsPojo.setImageurl(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            tripDetailsPojo.setInsertedtime(cursor.getString(cursor.getColumnIndex(INSERTED_TIME)));
            tripDetailsPojo.setLatitude(cursor.getString(cursor.getColumnIndex(LAT)));
            tripDetailsPojo.setLongitude(cursor.getString(cursor.getColumnIndex(LONG)));
            tripDetailsPojo.setLocationtype(cursor.getString(cursor.getColumnIndex(LOCATIONTYPE)));
            tripDetailsPojo.setReason(cursor.getString(cursor.getColumnIndex(REASON)));
            // tripid is a text column but is read as a long; SQLite converts numeric text when
            // getLong is used.
            tripDetailsPojo.setTripid(cursor.getLong(cursor.getColumnIndex(TRIP_ID)));
            tripDetailsPojo.setUpdatedtime(cursor.getString(cursor.getColumnIndex(UPDATED_TIME)));
            tripDetailsPojo.setUploadedstatus(cursor.getString(cursor.getColumnIndex(UPLOADED_STATUS)));
            tripDetailsPojo.setUserid(cursor.getInt(cursor.getColumnIndex(USER_ID)));
            tripDetailsPojo.setWaytype(cursor.getString(cursor.getColumnIndex(WAY_TYPE)));
        }
        cursor.close();
        return tripDetailsPojo;
    }

    //******** method to update trip details *******

    public long updateTripDetails(TripDetailsPojo tripDetailsPojo) {
        SQLiteDatabase database = getReadableDatabase();
       // The row is chosen by sno alone. tripid, userid, deviceid, waytype, insertedtime and
       // uploadedstatus are left unchanged by this update.
       String sno =String.valueOf(tripDetailsPojo.getSno());
        String[]   args = new String[]{sno};
        ContentValues values = new ContentValues();
        values.put(ACTION, tripDetailsPojo.getAction());
        values.put(REASON, tripDetailsPojo.getReason());
        values.put(LAT, tripDetailsPojo.getLatitude());
        values.put(LONG, tripDetailsPojo.getLongitude());
        values.put(LOCATIONTYPE, tripDetailsPojo.getLocationtype());
        values.put(IMAGE_URL, tripDetailsPojo.getImageurl());
        values.put(UPDATED_TIME, Utility.getCurrentDate("dd-MM-yyyy HH:mm:ss"));
        // update returns the count of rows changed, so 0 means no row had this sno.
        long id = database.update(TABLE_TRIP_DETAILS, values,"sno=?",args);
        Log.v("ID INSERT Query", id + "");
        return id;
    }

    //******** method to set the next trip Id, built from the current date and the last trip Id of the day *******
    public void setTripId(){
        SQLiteDatabase database  = getReadableDatabase();
        // This matches on the day only because insertedtime is always written explicitly as
        // "dd-MM-yyyy HH:mm:ss", which overrides the CURRENT_TIMESTAMP default. updateTripDetails
        // writes updatedtime, so a row counts under the day it was inserted.
        Select_Query ="SELECT tripid FROM "+TABLE_TRIP_DETAILS+" WHERE "+INSERTED_TIME+" like  '"+
                Utility.getCurrentDate("dd-MM-yyyy")+"%' order by cast(tripid as integer) desc limit 1;";
        Log.v("query",Select_Query);
        Cursor trip= database.rawQuery(Select_Query, null);
        Log.v("count", "count" + trip.getCount());
        // Stays 1 when no trip was inserted today, which gives the first id of the day, date +
        // "00" + "1".
        long tripid_info= 1;
        if( trip!= null && trip.getCount()> 0 ){
            if( trip!= null && trip.moveToNext()){
                String trip_id = trip.getString(trip.getColumnIndex(TRIP_ID));
                Log.v("Trip Id", "Trip Id is" + trip_id);
                AppLog.writeLog("trid id length : " + trip_id.length(), false);
                // Stored ids longer than one character have their first eight characters dropped
                // before parsing. For example "12345678003" becomes "003", which parses to 3, and
                // the next number is 4. A one-character id is parsed as it is.
                if(trip_id.length() > 1) {
                    trip_id = trip_id.substring(8, trip_id.length());
                    Log.v("after substring ", "after substring tripid length " + trip_id.length());
                    Log.v("trip id after split", "" + Long.parseLong(trip_id));
                }
                // Long.parseLong throws on any non-digit text left in the id, which would stop the
                // method before AppSettings is set.
                tripid_info = Long.parseLong(trip_id) + 1;

            }
        }
        Log.v("SET", "TRIP ID " + tripid_info);
        String cur_date = Utility.getCurrentDate("ddMMyyyy");
        // Joins today's ddMMyyyy, the text "00" and the counter, then parses the result. A counter
        // of 4 gives date + "004", and a counter of 12 gives date + "0012".
        tripid_info = Long.parseLong(cur_date + "00" + tripid_info);
        AppSettings.setTripId(context,tripid_info);
        trip.close();
        database.close();
    }

    public String getUser(){
        SQLiteDatabase database  = getReadableDatabase();
        String user_details=null;
        // The user with the highest userid is taken as the latest one.
        Select_Query ="SELECT username,veh_reg_no FROM "+TABLE_USER_DETAILS+" ORDER BY userid desc limit 1;";
        Log.v("query",Select_Query);
        Cursor user= database.rawQuery(Select_Query, null);
        if( user!= null && user.moveToNext()){
            // Returns "username,veh_reg_no". A NULL column appears as the text "null", and the
            // method returns null when the table is empty.
            user_details =user.getString(0)+","+user.getString(1);
        }
        user.close();
        database.close();
        return user_details;
    }

    //************ method to check existence of user ********
    public int isUserAvailable(String username, String veh_reg_no) {
        SQLiteDatabase database = getWritableDatabase();
        int userid=0;
        String selectQuery = "SELECT "+USER_ID+" FROM "+TABLE_USER_DETAILS+" WHERE "+USER_NAME+" = ? AND " + VEH_REG_NO +"=?;";
        // String.valueOf turns a null argument into the text "null", so a null name is looked up
        // as that literal text.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(username), String.valueOf(veh_reg_no)});
        // Only the first match is read, and the method returns 0 when there is none.
        if (cursor != null && cursor.getCount()>0) {
            if(cursor.moveToNext()){
                userid=cursor.getInt(0);
            }
        }
        cursor.close();
        database.close();
        return userid;
    }

    //************ method to update status of user ********
    public void updateUserStatus(int userid) {
        SQLiteDatabase database = getWritableDatabase();
        // The quoted '1' is stored as integer 1 because of the column's INT affinity. A userid
        // with no matching row changes nothing and raises no error.
        String updateQuery = "UPDATE " + TABLE_USER_DETAILS + " SET " + UPLOADED_STATUS + "='1'" + " WHERE " + USER_ID + "=" + userid + ";";
        Log.v("Update Query", updateQuery + "");
        database.execSQL(updateQuery);
    }

    //************ method to update status of trip ********
    public void updateTripStatus(int sno) {
        SQLiteDatabase database = getWritableDatabase();
        // Same as updateUserStatus, but for the trip row whose sno was returned by
        // insertTripDetails.
        String updateQuery = "UPDATE " + TABLE_TRIP_DETAILS + " SET " + UPLOADED_STATUS + "='1'" + " WHERE " + SNO + "=" + sno+";";
        Log.v("Update Query", updateQuery + "");
        database.execSQL(updateQuery);
    }

    //************ method to check whether the last stored location equals the given one ********

    public boolean locationExist(String lat, String lon) {
        SQLiteDatabase database = getWritableDatabase();
        boolean isExistLocation = false;
        // Only the newest trip row by sno is checked, whatever its trip or user.
        String selectQuery = "SELECT latitude,longitude FROM " + TABLE_TRIP_DETAILS + "  ORDER BY sno DESC limit 1;";
        Log.v("Query", "DB Q : "+selectQuery);
        Cursor lastLocation = database.rawQuery(selectQuery, null);
        if (lastLocation != null  &&   lastLocation.getCount()>0 && lastLocation.moveToNext()) {
            Log.v("LAT",lat+" :: "+lastLocation.getString(0));
            Log.v("LON",lon+" :: "+lastLocation.getString(1));
            // This is exact text equality, so "12.50" and "12.5" count as different. lat and lon
            // must be non-null whenever a row exists.
            if (lat.equals(lastLocation.getString(0)) && lon.equals(lastLocation.getString(1))) {
                isExistLocation = true;
                lastLocation.close();
            } else {
                lastLocation.close();
                isExistLocation = false;
            }
        } else if(lastLocation != null){
            lastLocation.close();
            isExistLocation = false;
        }
        return isExistLocation;
    }
}
