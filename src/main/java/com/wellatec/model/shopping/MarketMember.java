/*
 * One participant in a group-buy, with contact details and whether they won.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;

public class MarketMember implements Serializable {

	public String memberId;
	public String memberMobile;
	public String memberName;
	public String memberImg;
	public boolean isWinner;
	public String memberAddress;

}
