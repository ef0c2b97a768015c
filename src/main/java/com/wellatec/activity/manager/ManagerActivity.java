/*
 * Menu of property fee categories (water, electricity, gas, management, health), plus a header
 * button that fetches the community's phone number into a dialog. A tap on a category does nothing
 * for visitors. For other users it fetches the member record again and opens
 * ManagerFeeListActivity with the matching Property type, but only when the member's payment grant
 * is set; otherwise showGrant runs.
 */
package com.wellatec.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.PhoneDialog;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 物管缴费
 */
public class ManagerActivity extends HeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		initView();
	}

	private void initView() {
		// The activity itself is the click listener for all five entries; performClick below
		// switches on their ids.
		findViewById(R.id.manager_water_tv).setOnClickListener(this);
		findViewById(R.id.manager_electric_tv).setOnClickListener(this);
		findViewById(R.id.manager_gas_tv).setOnClickListener(this);
		findViewById(R.id.manager_manager_tv).setOnClickListener(this);
		findViewById(R.id.manager_health_tv).setOnClickListener(this);
	}

	@Override
	protected void onRightClick(View view) {
		loadPhoneData();
	}

	@Override
	public void performClick(View v) {
		super.performClick(v);
		// Visitors get no response to category taps, and no request is made.
		if (DRApplication.getInstance().isVisitor()) {
			return;
		}
		switch (v.getId()) {
		case R.id.manager_water_tv:
			Intent waterIntent = new Intent(ManagerActivity.this,
					ManagerFeeListActivity.class);
			waterIntent.putExtra("type", Property.TYPE_WATER);
			// The second argument 0 selects the payment grant in loadData; every call in this
			// switch passes 0.
			loadData(waterIntent, 0);
			break;

		case R.id.manager_electric_tv:
			Intent electricIntent = new Intent(ManagerActivity.this,
					ManagerFeeListActivity.class);
			electricIntent.putExtra("type", Property.TYPE_ELECTRIC);
			loadData(electricIntent, 0);
			break;

		case R.id.manager_gas_tv:
			Intent gasIntent = new Intent(ManagerActivity.this,
					ManagerFeeListActivity.class);
			gasIntent.putExtra("type", Property.TYPE_GAS);
			loadData(gasIntent, 0);
			break;

		case R.id.manager_manager_tv:
			Intent manegeIntent = new Intent(ManagerActivity.this,
					ManagerFeeListActivity.class);
			manegeIntent.putExtra("type", Property.TYPE_MANAGER);
			loadData(manegeIntent, 0);
			break;

		case R.id.manager_health_tv:
			Intent healthIntent = new Intent(ManagerActivity.this,
					ManagerFeeListActivity.class);
			healthIntent.putExtra("type", Property.TYPE_HEALTH);
			loadData(healthIntent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Member info is fetched again on every click. The intent starts only if the grant flag is
	 * set, otherwise showGrant runs. On network failure a message is shown.
	 */
	private void loadData(final Intent intent, final int type) {
		NetworkRequest.getInstance().getMemberInfo(
				DRApplication.getInstance().userID,
				new Callback<BaseObjectType<User>>() {
					@Override
					public void success(BaseObjectType<User> baseobject,
							Response response) {
						User user = baseobject.getObject();
						if (user == null) {
							return;
						}
						boolean isGrant;
						// type 0 reads grantPay, and any other value reads grantLife. A null user
						// object ends the callback with no toast.
						if (type == 0) {
							isGrant = user.grantPay; // 物业缴费权限
						} else {
							isGrant = user.grantLife; // 生活便捷权限
						}
						if (isGrant) {
							startActivity(intent);
						} else {
							showGrant();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						showShortToast("网络请求失败，请稍后重试");
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The header is rebuilt on every start with a phone icon on the right, whose tap arrives
		// in onRightClick.
		initHeaderStyle(
				com.wellatec.activity.HeaderActivity.HeaderStyle.BOTH,
				getString(R.string.title_manager));
		setRightImg(R.mipmap.telephone_icon);
	}

	private void loadPhoneData() {
		// When no user is cached, no request is made and the tap does nothing.
		User user = DRApplication.getInstance().getUser_2();
		if (user != null) {
			NetworkRequest.getInstance().communityPhone(user.communityId,
					new Callback<BaseObjectType<String>>() {
						@Override
						public void success(
								BaseObjectType<String> baseObjectType,
								Response response) {
							// A null response body is ignored, and an empty number shows a toast
							// instead of the dialog.
							if (baseObjectType != null) {
								String mobile = baseObjectType.getObject();
								if (!TextUtils.isEmpty(mobile)) {
									PhoneDialog phoneDialog = new PhoneDialog(
											ManagerActivity.this,
											R.style.dialog);
									phoneDialog.show(ManagerActivity.this,
											mobile);
								} else {
									showShortToast(getString(R.string.title_manager_empty_mobile));
								}
							}
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							showShortToast("获取物业电话失败");
						}
					});
		}
	}
}
