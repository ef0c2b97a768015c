/*
 * Lets the signed-in user report the post given by the "dynamicId" extra, with free-text content.
 * The header's right button hides the keyboard and calls commitData, which checks for a user and
 * non-empty text before sending the report. A status-0 reply closes the screen with RESULT_OK; any
 * other reply leaves it open and shows the server's message.
 */
package com.wellatec.activity.neighborhood;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborhoodReportActivity extends TextHeaderActivity {
    private EditText contentView;

    /**
     * Read once in onCreate and sent unchanged with the report.
     */
    private String dynamicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhood_report);
        dynamicId = getIntent().getStringExtra("dynamicId");
        contentView = (EditText) findViewById(R.id.content_et);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.BOTH, "举报");
        setRightText("提交");
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        AppUtils.closeSoftInputFromWindow(this, contentView);
        commitData();
    }

    private void commitData() {
        User user = DRApplication.getInstance().getUser_2();
        // Without a signed-in user nothing is sent; a toast from the unsign_str resource is shown
        // instead.
        if (null == user) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        String content = contentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showShortToast("举报内容不能为空");
            return;
        }

        NetworkRequest.getInstance().complaintSubmit(user.id, dynamicId, content, new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                if (null != baseObjectType) {
                    showShortToast(baseObjectType.message);
                    if (baseObjectType.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Request errors only show a toast, and the typed text stays so the user can
                // submit again.
                showShortToast("举报提交失败，请检查网络后重试");
            }
        });
    }
}
