package com.wellatec.model;

public class BQcode {

	/**
	 * codeId : 5f8b5225572e8d6601572e8f08b5001c
	 * codeKey : 669900
	 * gender : 1
	 * memberId : 5CDA4D07574D53CB015750783A090061
	 * createDate : 1434525974827
	 * expireDate : 1434527550000
	 * guestReason :
	 * status : 0
	 * isDriver : true
	 * validNum : 0  0终生有效 其他数字代表有效次数
	 * isExpire : false 是否过期
	 */

	public String codeId;
	public String codeKey;
	public int gender;
	public String memberId;
	/**
	 * Timestamps are strings of epoch milliseconds, as in the sample; parse them before comparing
	 * with expireDate.
	 */
	public String createDate;
	public String expireDate;
	public String guestName;
	public String guestMobile;
	public String guestReason;
	public int status;
	public boolean isDriver;
	public int validNum;
	public boolean isExpire;
}
