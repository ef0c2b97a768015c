/*
 * Security menu screen whose buttons open the security screens for users who are not visitors.
 * Every button but one starts its screen at once. The face detection button first fetches the
 * current member from the server and opens the face screen only when that member's grantFace flag
 * is true, otherwise it shows the grant prompt.
 */
package com.wellatec.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.security.SecurityAlertActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SecurityActivity extends HeaderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_test);
		initView();
	}

	private void initView(){
		findViewById(R.id.child_tv).setOnClickListener(this);
		findViewById(R.id.family_tv).setOnClickListener(this);
		findViewById(R.id.alert_tv).setOnClickListener(this);
		findViewById(R.id.setting_tv).setOnClickListener(this);
		findViewById(R.id.face_tv).setOnClickListener(this);
		findViewById(R.id.family_tv2).setOnClickListener(this);
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderStyle.LEFT, "安防");
	}

	@Override
	protected void performClick(View v) {
		super.performClick(v);
		// Visitors get no navigation: every tap is ignored.
		if(!DRApplication.getInstance().isVisitor()){
			switch (v.getId()) {
				case R.id.child_tv:
					Intent intent0 = new Intent(this, ChildSecurityActivity.class);
					startActivity(intent0);
					break;
				case R.id.family_tv:
					Intent intent01 = new Intent(this, FamilySafeActivity.class);
					startActivity(intent01);
					break;
				case R.id.alert_tv:
					Intent intent = new Intent(this, SecurityAlertActivity.class);
					startActivity(intent);
					break;
				case R.id.setting_tv:
					Intent intent2 = new Intent(this, SecuritySettingActivity.class);
					startActivity(intent2);
					break;
				case R.id.face_tv:
					final Intent intent3 = new Intent(this, FaceActivity.class);
					// Type 0 makes loadData check the member's face permission before opening the
					// screen.
					loadData(intent3,0);
					break;
				case R.id.family_tv2:
					Intent intent4 = new Intent(this, FamilySecurityActivity.class);
					startActivity(intent4);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Fetches the member and opens the intent only if they are authorised. Type 0 checks
	 * grantFace. Any other type leaves isAuth false and shows the grant prompt. A failed request
	 * shows a message.
	 */
	private void loadData(final Intent intent,final int type){
		NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new retrofit.Callback<BaseObjectType<User>>() {
			@Override
			public void success(BaseObjectType<User> userBaseObjectType, Response response) {
				User user = userBaseObjectType.getObject();
				// A reply without a user opens nothing and shows no prompt.
				if (user == null) {
					return;
				}
				boolean isAuth = false;
				// Only type 0 maps to a permission here, so any other type always ends in the
				// grant prompt.
				if(type == 0){
					isAuth = user.grantFace;
				}
				if(isAuth){
					startActivity(intent);
				}else{
					showGrant();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network failure shows a short toast and opens nothing.
				showShortToast("网络请求失败，请稍后重试");
			}
		});
	}
}
