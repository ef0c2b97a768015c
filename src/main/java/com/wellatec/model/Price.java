package com.wellatec.model;

public class Price {

	/**
	 * type0 : 25
	 * type1 : 45
	 * type2 : 65
	 * type3 : 55
	 */

	public float type0;
	public float type1;
	public float type2;
	public float type3;
}
