package com.wellatec.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed in an Intent extra; id is a hex string.
 */
public class Province implements Serializable{

	/**
	 * id : 5f8b5225572e8d66015244b1fd6e0000
	 * name : 重庆
	 */

	public String id;
	public String name;
}
