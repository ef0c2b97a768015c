package com.wellatec.model;

public class CarPark {

	/**
	 * carNum : 0
	 * memberId : 5F8B5225572E8D6601578CEF8C050001
	 * startDate : 1432196401513
	 * createDate : 1432196401513
	 * paymentMethod : 3
	 * objective : 1
	 * gender : 1
	 * guestId : 5CDA4D07574D53CB01576C2F9F360019
	 * price : 0.00
	 * amount : 0.01
	 * amountPaid : 0.00
	 * achieveDate : 1432196401513
	 * actualEnd : defaultValue
	 * actualStart : defaultValue
	 * endDate : 1432192400000
	 * status : 0 - 离开 1 - 预约 2 停车
	 */

	public String carNum;
	public String memberName;
	public String memberId;
	public String startDate;
	public String createDate;
	public String guestName;
	public int paymentMethod;
	public int objective;
	public int gender;
	public String guestId;
	/**
	 * Money values are decimal strings such as "0.00"; parse them before doing arithmetic.
	 */
	public String price;
	public String amount;
	public String amountPaid;
	public String achieveDate;
	/**
	 * actualStart and actualEnd may hold the literal "defaultValue" in place of a timestamp, as in
	 * the sample.
	 */
	public String actualEnd;
	public String actualStart;
	public String endDate;
	public int status;
}
