/*
 * Holds one merchant's identity, contact details and sales volume.
 */
package com.wellatec.model.shopping;

import java.io.Serializable;

public class Merchat implements Serializable {

	public String merchantId;
	public String name;
	public String address;
	public String avatar;
	public String mobile;
	public String createDate;
	public int salesVolume; // 销量

}
