package com.wellatec.model;

public class Cash {

	/**
	 * type : 3
	 * merchantPaymentId : 5F8B5225572E8D660157E3A82A9C00C0_8
	 * amount : 0.01
	 * memo : 商城消费
	 * method : 1
	 * paymentDate : 1443257225102
	 * tradeNo : 20150926001050680000027682
	 * member : 5F8B5225572E8D660157E3A5DD790057
	 * status : 0
	 * payType : 1
	 * createDate : 1443255753610
	 */

	public int type;
	public String merchantPaymentId;
	/**
	 * Float, so amounts like 0.01 are approximate; format them for display and do not rely on
	 * exact sums.
	 */
	public float amount;
	public String memo;
	public int method;
	public String mobile;
	public String paymentDate;
	public String tradeNo;
	public String member;
	public String operator;
	public int status;
	public int payType;
	public String createDate;
	public String sn;
}
