/*
 * Full record behind a Suggest entry: submitted images, handler reply and images, and a handling
 * timeline.
 */
package com.wellatec.model.manager;

import java.io.Serializable;
import java.util.List;

public class SuggestDetail implements Serializable {

	public String suggestId;
	public String type; // 投诉类型
	public String summary; // 简述
	public String address; // 住址
	public String mobile;
	public String content;
	public String createDate;
	public boolean isShare;
	public String [] images;
	public String [] handleImgs;
	public int state; // 1投诉，2建议，3赞扬
	public String handleDate;
	public String handleDetail;
	public String mobhandleContentile;
	public List<ManagerState> times;
}
