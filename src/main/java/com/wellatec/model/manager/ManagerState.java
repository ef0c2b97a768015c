/*
 * One step in a handling timeline, used in the times lists of alarms, repairs and suggestions.
 */
package com.wellatec.model.manager;

import java.io.Serializable;

public class ManagerState implements Serializable {

	public String name;
	public String date;
	public boolean isVerify;
	public int status; // 1未处理，2处理中，3已处理
}
