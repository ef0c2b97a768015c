/*
 * List summary of one complaint, suggestion or praise entry; state chooses which of the three it
 * is.
 */
package com.wellatec.model.manager;

import java.io.Serializable;

public class Suggest implements Serializable {

	public String suggestId;
	public String type; // 投诉类型
	public String summary; // 简述
	public String address; // 住址
	public String mobile;
	public String content;
	public String createDate;
	public boolean isShare;
	public int state; // 1投诉，2建议，3赞扬

}
