package com.wellatec.model;

public class Banner {

	/**
	 * bannerId : 5F8B5225572E8D660156E3720ED5013A
	 * communityId : null
	 * communityName : null
	 * createDate : 1432171287497
	 * href : http://baidu.com
	 * name : 更多便利优惠 等你来享
	 */

	public String bannerId;
	/**
	 * Can be null, as in the sample, so check it before display.
	 */
	public String communityId;
	public String communityName;
	public String createDate;
	public String href;
	public String name;
	public String url;
}
