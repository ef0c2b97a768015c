/*
 * Fetches the points-rule text for the current user's community once, from onCreate, and puts it
 * into a single TextView. The callback writes the text when the status is 0 and otherwise toasts
 * the server's message. A transport failure toasts the error text when there is one.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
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
 * 我的 - 积分说明：显示小区的积分规则（积分首页）
 */
public class MyIntegralNotesActivity extends HeaderActivity {

    private TextView notesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral_notes);
        notesView = (TextView) findViewById(R.id.integral_notes_tv);
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_integral_notes));
    }

    private void loadData() {
        User user = DRApplication.getInstance().getUser_2();
        // With no user, nothing is requested, and the text view keeps whatever the layout gives
        // it.
        if (user != null) {
            NetworkRequest.getInstance().integeralIndex(user.communityId, new retrofit.Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> baseObjectType, Response response) {
                    // A null body is dropped silently: no text and no toast.
                    if (baseObjectType != null) {
                        if (baseObjectType.status == 0) {
                            notesView.setText(baseObjectType.getObject());
                        } else {
                            showShortToast(baseObjectType.message);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // An error without a message produces no feedback at all.
                    if (error.getMessage() != null) {
                        showShortToast(error.getMessage());
                    }
                }
            });
        }
    }
}
