/*
 * One comment on a post, paired with the post's id and name.
 */
package com.wellatec.model.neighbor;

public class Reply {

	public String commentId;
	public String dynamicId;
	public String content;
	public String createDate;
	public String dynamicName;
	public String memberAvatar;
	public String memberId;
	public String memberName;
	
}
