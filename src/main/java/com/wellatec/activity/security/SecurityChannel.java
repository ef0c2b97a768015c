/*
 * Serializable holder for one camera channel returned by the server: its id and name, the device's
 * address, port and login, a channel number, a security value and a date, each with a plain getter
 * and setter.
 */
package com.wellatec.activity.security;

import java.io.Serializable;

public class SecurityChannel implements Serializable{

	/**
	 * The settings screen compares this id, as a string, with the stored selected camera.
	 */
	private int channelId;
	private String channelIp;
	/**
	 * Kept as text; Security2Activity parses it to an int before login.
	 */
	private String channelPort;
	private String channelAccount;
	/**
	 * Passed with the account to the device login.
	 */
	private String channelPassword;
	private String channelName;
	/**
	 * Added to the device's start channel to pick the preview stream.
	 */
	private int channelNo;
	private int hasSecurity;
	private String date;

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setChannelIp(String channelIp) {
		this.channelIp = channelIp;
	}

	public void setChannelPort(String channelPort) {
		this.channelPort = channelPort;
	}

	public void setChannelAccount(String channelAccount) {
		this.channelAccount = channelAccount;
	}

	public void setChannelPassword(String channelPassword) {
		this.channelPassword = channelPassword;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public void setHasSecurity(int hasSecurity) {
		this.hasSecurity = hasSecurity;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getChannelIp() {
		return channelIp;
	}

	public String getChannelPort() {
		return channelPort;
	}

	public String getChannelAccount() {
		return channelAccount;
	}

	public String getChannelPassword() {
		return channelPassword;
	}

	public String getChannelName() {
		return channelName;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public int getHasSecurity() {
		return hasSecurity;
	}

	public String getDate() {
		return date;
	}
}
