/*
 * List summary of one repair request; RepairDetail holds the full record for the same repairId.
 */
package com.wellatec.model.manager;

import java.io.Serializable;

public class Repair implements Serializable {

	public String content;
	public String repairId;
	public String date; // 报修日期
	public String achieveDate; // 到达时间
	public String handleDate; // 完成日期
	public String mobile;
	public int status;

}
