package com.ixraria.pojo;

import android.util.Log;

/**
 * One trip event as it is stored and uploaded. Only the two ids are numeric; coordinates, times
 * and upload status are held as text.
 */
public class TripDetailsPojo {
	private int sno;
	private String deviceid;
	private long userid;
	private long tripid;
	private String waytype;
	private String action;
	private String reason = "";
	/**
	 * Coordinates default to "0.0" rather than null, so an event saved without a location fix
	 * still carries a parseable value.
	 */
	private String latitude = "0.0";
	private String longitude = "0.0";
	/**
	 * "EMPTY" marks an event whose location type was never set.
	 */
	private String locationtype = "EMPTY";
	private String imageurl = "";
	private String insertedtime;
	private String updatedtime;
	/**
	 * Starts as "0", the value the upload service selects as pending, so a new record is sent
	 * unless this is changed first.
	 */
	private String uploadedstatus = "0";
	/**
	 * Used only by printValues for the log tag and line prefix.
	 */
	private String tag = "TD", msg = "MSG : ";

	/**
	 * @return the sno
	 */
	public int getSno() {
		return sno;
	}

	/**
	 * @param sno
	 *            the sno to set
	 */
	public void setSno(int sno) {
		this.sno = sno;
	}

	/**
	 * @return the deviceid
	 */
	public String getDeviceid() {
		return deviceid;
	}

	/**
	 * @param deviceid
	 *            the deviceid to set
	 */
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	/**
	 * @return the userid
	 */
	public long getUserid() {
		return userid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	public void setUserid(long userid) {
		this.userid = userid;
	}

	/**
	 * @return the tripid
	 */
	public long getTripid() {
		return tripid;
	}

	/**
	 * @param tripid
	 *            the tripid to set
	 */
	public void setTripid(long tripid) {
		this.tripid = tripid;
	}

	/**
	 * @return the waytype
	 */
	public String getWaytype() {
		return waytype;
	}

	/**
	 * @param waytype
	 *            the waytype to set
	 */
	public void setWaytype(String waytype) {
		this.waytype = waytype;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason
	 *            the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the locationtype
	 */
	public String getLocationtype() {
		return locationtype;
	}

	/**
	 * @param locationtype
	 *            the locationtype to set
	 */
	public void setLocationtype(String locationtype) {
		this.locationtype = locationtype;
	}

	/**
	 * @return the imageurl
	 */
	public String getImageurl() {
		return imageurl;
	}

	/**
	 * @param imageurl
	 *            the imageurl to set
	 */
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * @return the insertedtime
	 */
	public String getInsertedtime() {
		return insertedtime;
	}

	/**
	 * @param insertedtime
	 *            the insertedtime to set
	 */
	public void setInsertedtime(String insertedtime) {
		this.insertedtime = insertedtime;
	}

	/**
	 * @return the updatedtime
	 */
	public String getUpdatedtime() {
		return updatedtime;
	}

	/**
	 * @param updatedtime
	 *            the updatedtime to set
	 */
	public void setUpdatedtime(String updatedtime) {
		this.updatedtime = updatedtime;
	}

	/**
	 * @return the uploadedstatus
	 */
	public String getUploadedstatus() {
		return uploadedstatus;
	}

	/**
	 * @param uploadedstatus
	 *            the uploadedstatus to set
	 */
	public void setUploadedstatus(String uploadedstatus) {
		this.uploadedstatus = uploadedstatus;
	}

	/**
	 * Logs at verbose level under tag "TD". sno, insertedtime and updatedtime are not logged.
	 */
	public void printValues() {
		Log.v(tag, msg + "device id : " + this.getDeviceid());
		Log.v(tag, msg + "user id : " + this.getUserid());
		Log.v(tag, msg + "trip id : " + this.getTripid());
		Log.v(tag, msg + "waytype : " + this.getWaytype());
		Log.v(tag, msg + "action : " + this.getAction());
		Log.v(tag, msg + "reason : " + this.getReason());
		Log.v(tag, msg + "Lattitude : " + this.getLatitude());
		Log.v(tag, msg + "Longitude : " + this.getLongitude());
		Log.v(tag, msg + "image url : " + this.getImageurl());
		Log.v(tag, msg + "location type : " + this.getLocationtype());
		Log.v(tag, msg + "upload status : " + this.getUploadedstatus());
	}

}
