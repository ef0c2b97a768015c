/*
 * Holds three distinct int codes for the location lookup's states: in progress, failed and
 * succeeded.
 */
package com.wellatec.citypicker.model;

public class LocateState {
	public final static int LOCATING = 111;
	public final static int FAILED = 666;
	public final static int SUCCESS = 888;
}
