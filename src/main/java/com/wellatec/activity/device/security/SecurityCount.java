/*
 * Response type adding an integer count to BaseHeader's fields.
 */
package com.wellatec.activity.device.security;

import com.wellatec.network.BaseHeader;

public class SecurityCount extends BaseHeader {
	
	public int count;
}
