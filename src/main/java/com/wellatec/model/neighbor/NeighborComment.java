/*
 * One comment on a neighborhood post, with its author and a second set of reply fields that name
 * another member and content.
 */
package com.wellatec.model.neighbor;

public class NeighborComment {

	public String commentId;
	public String memberId;
	public String memberName;
	public String content;
	public String createDate;
	public String replyId;
	public String replyContent;
	public String replyMemberId;
	public String replyMemberName;

}
