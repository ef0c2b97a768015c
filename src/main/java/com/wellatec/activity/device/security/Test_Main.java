/*
 * Holds only an empty main method; running it does nothing.
 */
package com.wellatec.activity.device.security;

public class Test_Main {

	public static void main(String[] args) {
	}

}
