/*
 * Shows the vehicle menu with three entries: a clock entry opening SmartClockActivity, and fee and
 * note entries that both open SmartRoadActivity with a type extra of 0 or 1 to tell them apart.
 * Every launch goes through checkJdbcConnect, which asks the server about the user's community
 * before starting the screen. Unlike the other life menus, no visitor check is made here.
 */
package com.wellatec.activity.convenientlife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.smartlife.SmartClockActivity;
import com.wellatec.activity.device.smartlife.SmartRoadActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConvenientCarActivity extends HeaderActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenient_car);
        initView();
    }

    private void initView(){
        findViewById(R.id.convenient_life_car_clock).setOnClickListener(this);
        findViewById(R.id.convenient_life_car_fee).setOnClickListener(this);
        findViewById(R.id.convenient_life_car_note).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "车辆管理");
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        switch (v.getId()){
            case R.id.convenient_life_car_clock:
                Intent clockIntent = new Intent(this, SmartClockActivity.class);
                checkJdbcConnect(clockIntent);
                break;

            case R.id.convenient_life_car_fee:
                Intent feeIntent = new Intent(this, SmartRoadActivity.class);
                // The same activity serves both road entries; 0 here, 1 for the note entry.
                feeIntent.putExtra("type", 0);
                checkJdbcConnect(feeIntent);
                break;
            case R.id.convenient_life_car_note:
                Intent noteIntent = new Intent(this, SmartRoadActivity.class);
                noteIntent.putExtra("type", 1);
                checkJdbcConnect(noteIntent);
                break;
        }
    }

    /**
     * Uses the cached user's communityId and starts the intent only when the server answers true;
     * a false answer or a network failure shows a tip instead. If no user is cached the click does
     * nothing and no request is sent.
     */
    private void checkJdbcConnect(final Intent intent){
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().checkJdbcConnect(user.communityId, new Callback<BaseObjectType<Boolean>>() {
                @Override
                public void success(BaseObjectType<Boolean> booleanBaseObjectType, Response response) {
                    // The Boolean inside the response decides; the intent is started from the
                    // callback, after the request returns.
                    if (booleanBaseObjectType.getObject()) {
                        startActivity(intent);
                    } else {
                        showTips(ConvenientCarActivity.this, "你所在小区门禁系统已掉线！");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showTips(ConvenientCarActivity.this, "网络连接失败，请稍后重试！");
                }
            });
        }
    }
}
