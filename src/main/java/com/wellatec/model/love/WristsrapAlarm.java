/*
 * Holds one wristband alarm: the member and device it came from, how and when it was handled, and
 * a timeline of ManagerState steps.
 */
package com.wellatec.model.love;

import com.wellatec.model.manager.ManagerState;

import java.io.Serializable;
import java.util.List;

public class WristsrapAlarm implements Serializable {

	public String alarmId;
	public String wriststrapId;
	public String memberId;
	public String deviceCode;
	public String deviceName;
	public String memberName;
	public String doorNum;
	public String createDate;
	public String handleDetail;
	public String grantDate;
	public String discript;
	public String[] handleImgs;
	public String userImg;
	public int status;
	public int type;
	public boolean isGrant;
	/**
	 * Part of a Serializable object, so the list itself must also be serializable for the alarm to
	 * serialize.
	 */
	public List<ManagerState> times;
}
