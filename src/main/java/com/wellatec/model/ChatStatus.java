/*
 * Two int flags held as public fields; the sample shows 0.
 */
package com.wellatec.model;

public class ChatStatus {

	/**
	 * isOwner : 0
	 * isShutup : 0
	 */

	public int isOwner;
	public int isShutup;
}
