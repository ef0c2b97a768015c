/*
 * Holds one poll with its options, total count, whether the user has voted, whether it has
 * expired, and the chosen option.
 */
package com.wellatec.model.neighbor;

import java.util.List;

public class NeighborVote {

	public String voteId;
	public String name;
	public String date;
	public String memberName;
	public String memberAvatar;
	public String endDate;
	public List<Option> options;
	public int count;
	public boolean isCommit;
	public boolean isExpire;
	public Option choose;

	/**
	 * A non-static inner class, so each Option keeps a reference to an enclosing NeighborVote
	 * instance.
	 */
	public class Option {
		public String option;
		public int count;
	}

}
