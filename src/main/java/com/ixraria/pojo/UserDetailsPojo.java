package com.ixraria.pojo;

/**
 * One registered driver and vehicle as it is stored and uploaded.
 */
public class UserDetailsPojo {
	private long userid;
	private String deviceid;
	private String username;
	private String veh_reg_no;
	private String insertedtime;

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
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the veh_reg_no
	 */
	public String getVeh_reg_no() {
		return veh_reg_no;
	}

	/**
	 * @param veh_reg_no
	 *            the veh_reg_no to set
	 */
	public void setVeh_reg_no(String veh_reg_no) {
		this.veh_reg_no = veh_reg_no;
	}

	/**
	 * @param insertedtime
	 *            the insertedtime to set
	 */
	public void setInsertedtime(String insertedtime) {
		this.insertedtime = insertedtime;
	}
}
