/*
 * Minimal member reference, holding id, name and avatar, used in group member lists.
 */
package com.wellatec.model.neighbor;

public class Member {
	public String memberId;
	public String memberName;
	public String memberAvatar;
}
