/*
 * Carries only a vote id.
 */
package com.wellatec.model.neighbor;

public class Vote {

	public String voteId;
	
}
