/*
 * Shared constants: a log tag, broadcast action strings, group-change codes and two enums whose
 * ordinals follow declaration order.
 */
package com.wellatec.model;

public class Fields {
	public static final String TAG = "tag";

	public static enum SECURITY {NORMAL, PENDDING, PROCESS}

	/**
	 * MESSAGE_MANAGER:管家通知
	 * MESSAGE_LIFE:生活圈离
	 * MESSAGE_FEE:缴费通知
	 */
	public static enum MESSAGE {MESSAGE_MANAGER, MESSAGE_LIFE, MESSAGE_FEE}

	public static final String MESSAGE_BROADCASET_ACTION="message.action";

	public static final String LOGOUT_BROADCASET_ACTION="logout.action";

	/**
	 * Group codes run from 0 to 3; compare against these names, not raw numbers.
	 */
	public static final int QUIT_GROUP = 0;

	public static final int JION_GROUP = 1;

	public static final int DISBAND_GROUP = 2;

	public static final int WRONG_GROUP = 3;

	public static final String PAY_SUCCESS_ACTION = "pay_success.action";
}
