/*
 * Shows one coupon handed over by the caller and, once the member confirms in a dialog, submits
 * its exchange for the signed-in user. The coupon comes from the Intent extra "coupon"; without it
 * the views stay blank and confirming does nothing. When the server returns status 0, the screen
 * ends with RESULT_OK so the caller can refresh its list.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.Coupon;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 兑换券
 */
public class MyExchangeActivity extends HeaderActivity {

    private TextView couponValueView, nameView, valueView;
    /**
     * This is the coupon from the caller's Intent, and it may be null.
     */
    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exchange);

        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        initView();
    }

    private void initView() {
        findViewById(R.id.exchange_tv).setOnClickListener(this);
        couponValueView = (TextView) findViewById(R.id.coupon_value_tv);
        nameView = (TextView) findViewById(R.id.name_tv);
        valueView = (TextView) findViewById(R.id.value_tv);

        if (coupon != null) {
            // The price fills the money_str format, and the points are shown as plain text through
            // string concatenation.
            couponValueView.setText(getString(R.string.money_str, coupon.price));
            nameView.setText(coupon.name);
            valueView.setText("" + coupon.point);
        }
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_exchange));
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);

        switch (view.getId()) {
            case R.id.exchange_tv:
                // The exchange runs only from the dialog's click listener, never from the tap on
                // exchange_tv itself.
                ExitDialog dialog = new ExitDialog(MyExchangeActivity.this);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (coupon != null) {
                            exchange(coupon.couponId);
                        }
                    }
                });
                dialog.show(getString(R.string.tips_exchange));
                break;
        }
    }

    private void exchange(String couponId) {
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }

        NetworkRequest.getInstance().couponSubmit(user.id, couponId, new retrofit.Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // The server's message is shown whatever the status; only status 0 closes the
                // screen.
                if (baseObjectType != null) {
                    showShortToast(baseObjectType.message);
                    if (baseObjectType.status == 0) {
                        //返回列表刷新
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String message = error.getMessage();
                // Falls back to the error's toString when the RetrofitError has no message.
                showShortToast(message != null ? message : error.toString());
            }
        });
    }
}
