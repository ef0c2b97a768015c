/*
 * Holds one parcel record with courier, recipient, signing, verification and delivery details.
 */
package com.wellatec.model.manager;

public class ManagerPackage {

	public String expressId;
	public String no;
	public String company;
	public String expressPeple;
	public String signPeple;
	public String expressPhone;
	public boolean isSign;
	public String doorNum;
	public String signDate;
	public String createDate;
	public String deliveryPerson;
	public String member;
	public String verify;
	public String verifyDate;
	public boolean isVerify;
	public String deliveryDate;
	public boolean isDelivery;
	/**
	 * The flags isSign, isVerify and isDelivery are stored apart from status, and nothing in this
	 * class keeps them consistent with it.
	 */
	public int status; // 快递状态 1.待领取 2.已领取 3.已投递

}
