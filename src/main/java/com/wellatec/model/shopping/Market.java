/*
 * Holds one group-buy product with its participants, the current user's choice and win flags, the
 * winner's contact details, and whether the deal closed.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;
import java.util.List;

public class Market implements Serializable {

	public String productId; // 产品编号
	public String name;
	public String img;
	public String discript;
	/**
	 * A string here, while Goods stores price as a float.
	 */
	public String price;
	public boolean isComplete; // 是否按人数成交
	public int count;
	public int salesVolume; // 销量
	public String createDate;
	public boolean isSale;
	public List<MarketMember> members;
	public boolean hasChoose;
	public boolean isWinner;
	public String memberName;
	public String memberMobile;
	public int status; // 1.未成交，2.已成交

}
