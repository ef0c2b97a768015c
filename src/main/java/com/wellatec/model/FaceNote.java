package com.wellatec.model;

public class FaceNote {

	/**
	 * recordId : 5f8b5225572e8d66015244b555220000
	 * inTime : 1429687562076
	 * createDate : 1443711591944
	 * isEnable : null
	 * status : 1
	 * customerNo : 51
	 * deviceId : null
	 * customerName : null
	 * score : 0.75
	 */

	public String recordId;
	public String inTime;
	public String createDate;
	/**
	 * Primitive boolean, so the sample's null leaves it false.
	 */
	public boolean isEnable;
	public int status;
	public String customerNo;
	public String deviceId;
	public String customerName;
	/**
	 * Decimal string such as "0.75", not a number.
	 */
	public String score;
	public String no;
}
