/*
 * Serializable coupon data held in public fields with no logic; price is a float, point an int and
 * isUse a boolean.
 */
package com.wellatec.model;

import java.io.Serializable;

public class Coupon implements Serializable{

	/**
	 * memberCouponId : 5F8B5225572E8D661523380A0BF10003
	 * name : 密云绿色农产品超市仅售3元现价购买15元价值的鸡蛋类、肉类半成品、自制调味品等副食品一份
	 * key : 70951558248
	 * isUse : false
	 */

	public String memberCouponId;
	public String couponId;
	public String name;
	public String img;
	public String key;
	public boolean isUse;
	public float price;
	public String code;
	public int point;
}
