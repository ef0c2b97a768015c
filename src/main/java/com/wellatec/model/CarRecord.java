package com.wellatec.model;

import java.io.Serializable;

public class CarRecord implements Serializable {

	/**
	 * recordId : 17
	 * inDate : 1427170574580
	 * carImage : null
	 * carNum : 12345
	 * createDate : 1427171371746
	 * time : 19秒
	 * outDate : 1427170593975
	 */

	public String recordId;
	public String inDate;
	public String carImage;
	public String carNum;
	public String createDate;
	/**
	 * Duration arrives as display text, as in the sample, not as a number.
	 */
	public String time;
	public String outDate;
	public String money;
}
