package com.wellatec.model;

public class Pay {

	/**
	 * sn : 102e4e54213f215f6d4384f745fef2a0
	 * amount : 77.00
	 * paymentMethod : 1
	 * isSplit : 0
	 */

	public String sn;
	/**
	 * Float amount, so 77.00 is approximate; isSplit is an int flag, 0 in the sample.
	 */
	public float amount;
	public String requestUrl;
	public int paymentMethod;
	public int isSplit;
}
