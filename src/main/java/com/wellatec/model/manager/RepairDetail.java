/*
 * Full repair record: request content and images, handler notes and images, the requesting member,
 * and a timeline of handling steps.
 */
package com.wellatec.model.manager;

import java.io.Serializable;
import java.util.List;

public class RepairDetail implements Serializable {

	public int status; // 1.未处理，2.处理中，3.已完成
	public String date;
	public String handleDate;
	public String content;
	public String mobile;
	public String repairId;
	public String handleDetail;
	public String [] images;
	public String [] handleImgs;
	public String memberName;
	public String memberMobile;
	public int memberGender;
	public String memberDoorNum;
	/**
	 * Uses the same 1/2/3 status scale as the status field above.
	 */
	public List<ManagerState> times;

}
