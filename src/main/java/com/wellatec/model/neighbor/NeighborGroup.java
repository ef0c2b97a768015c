/*
 * Holds one neighborhood group: identity, chat number, owner, member list, and the current user's
 * role and mute flags.
 */
package com.wellatec.model.neighbor;

import java.util.List;

public class NeighborGroup {

	public String groupId;
	public String name;
	public String img;
	public String discript;
	public String chatNo;
	public String owner;
	public int count;
	public String circleNum;
	public List<Member> members;
	public boolean isCreator;
	public boolean isJoin;
	public boolean isShutup;
	public String createDate;
	public String communityName;
}
