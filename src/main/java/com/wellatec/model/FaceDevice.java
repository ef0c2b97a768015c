package com.wellatec.model;

public class FaceDevice {

	/**
	 * faceDevicePersonId : 5F8B5225572E8D660157C4C092C9000C
	 * personId : 5F8B5225572E8D660157C0255442000A
	 * isEnable : true
	 * createDate : 1443828739298
	 * personDeviceNo : 51
	 * deviceId : null
	 */

	public String faceDevicePersonId;
	public String personId;
	public boolean isEnable;
	public String createDate;
	public String personDeviceNo;
	/**
	 * Can be null, as in the sample; personDeviceNo is a numeric string.
	 */
	public String deviceId;
	public String personName;
	public String name;
	public String no;
}
