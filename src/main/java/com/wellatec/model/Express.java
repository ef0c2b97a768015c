/*
 * Plain holder of name, phone and image strings; no behaviour.
 */
package com.wellatec.model;

public class Express {

	public String name;
	public String phone;
	public String image;
}
