/*
 * List entry for one neighborhood post; comments is a count here, not the comments themselves.
 */
package com.wellatec.model.neighbor;

import java.io.Serializable;

public class NeighborZone implements Serializable {

	public String dynamicId;
	public int type; // 1.图片 2.图文
	public String title;
	public String content;
	public String memberId;
	public String memberName;
	public String memberAvatar;
	public String createDate;
	public int comments;
	public String [] images;

}
