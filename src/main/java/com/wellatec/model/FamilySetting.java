package com.wellatec.model;

public class FamilySetting {

	/**
	 * isAllDay : true
	 * start : 00:00
	 * end : 23:59
	 * isOpen : false
	 */

	public boolean isAllDay;
	/**
	 * start and end are "HH:mm" strings, 00:00 to 23:59 in the sample.
	 */
	public String start;
	public String end;
	public boolean isOpen;
}
