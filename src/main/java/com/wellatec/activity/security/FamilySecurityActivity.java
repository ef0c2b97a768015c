package com.wellatec.activity.security;

import com.wellatec.R;

/**
 * 家庭监控: the home cameras (channel type 2), each opening its live view.
 */
public class FamilySecurityActivity extends ChildSecurityActivity {

	@Override
	protected int channelType() {
		return 2;
	}

	@Override
	protected int titleId() {
		return R.string.title_family_security;
	}
}
