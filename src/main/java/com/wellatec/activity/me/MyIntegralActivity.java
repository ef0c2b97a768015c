/*
 * Shows the signed-in member's point balance and links to the points-detail and exchange screens.
 * onStart first shows the cached user's points, then loadData asks the server for the current
 * balance and writes it into both the cached user and the view. Because this runs on every start,
 * coming back from either linked screen refreshes the balance.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的积分
 */
public class MyIntegralActivity extends HeaderActivity {

    private TextView integralView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        initView();
    }

    private void initView() {
        findViewById(R.id.integral_note_tv).setOnClickListener(this);
        findViewById(R.id.integral_exchange_tv).setOnClickListener(this);
        integralView = (TextView) findViewById(R.id.integral_tv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The cached value is shown immediately, so the view has a number while the request is
            // still running.
            integralView.setText("" + user.point);
        }
        loadData();
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);

        Intent intent;
        switch (view.getId()) {
            case R.id.integral_note_tv:
                //积分明细
                intent = new Intent(MyIntegralActivity.this, MyIntegralNotesActivity.class);
                startActivity(intent);
                break;
            case R.id.integral_exchange_tv:
                //积分兑换
                intent = new Intent(MyIntegralActivity.this, MyIntegralExchangeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_integral));
    }

    /**
     * 加载数据
     */
    private void loadData() {
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().profilePoint(user.id, new retrofit.Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    // The balance arrives as a string; an empty one leaves the cached value in
                    // place.
                    String point = stringBaseObjectType.getObject();
                    if (!TextUtils.isEmpty(point)) {
                        // Updates the cached user object and stores it back, so other screens
                        // reading DRApplication get the new balance.
                        user.setPoint(Integer.parseInt(point));
                        DRApplication.getInstance().setUser(user);
                        integralView.setText("" + user.point);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
