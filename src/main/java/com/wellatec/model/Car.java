/*
 * Serializable car record held as public fields with no behaviour; dates are kept as strings and
 * status values as ints or booleans.
 */
package com.wellatec.model;

import java.io.Serializable;

public class Car implements Serializable {

	/**
	 * carId : 5F8B5225572E8D6601578CDA7E790042
	 * memberId : 5F8B5225572E8D6601578CB86F370003
	 * alarmId : 32
	 * createDate : 1436446044533
	 */

	public String carId;
	public String carNum;
	public String memberId;
	public String memberName;
	public String alarmId;
	public String img;
	public String license;
	public String createDate;
	public String endDate;
	public String startDate;
	public boolean hasExpire;
	public boolean isInPark;
	public boolean hasPay;
	public int verify;
	public int status;
	public boolean isLock;

}
