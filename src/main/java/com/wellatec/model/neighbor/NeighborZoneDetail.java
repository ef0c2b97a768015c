/*
 * Full post record whose comments field holds the NeighborComment objects rather than a count.
 */
package com.wellatec.model.neighbor;

import java.util.List;

public class NeighborZoneDetail {

	public String dynamicId;
	public String memberId;
	public String memberName;
	public String memberAvatar;
	public String createDate;
	public String content;
	/**
	 * Note this type scale is not the same as NeighborZone's 1/2 scale.
	 */
	public int type; // 1.纯文字赞 2.纯图片赞 3. 图文赞
	public String [] images;
	public List<NeighborComment> comments;

}
