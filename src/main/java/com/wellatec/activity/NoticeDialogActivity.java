/*
 * Shows a title-less offline notice built from the PushMessage passed in the intent. Every way
 * out, the close icon or the back key, opens LoginActivity and closes this screen, so the user
 * cannot return to the previous screen. It registers itself with the application as the current
 * activity each time it starts.
 */
package com.wellatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.greendao.PushMessage;
import com.wellatec.network.DRApplication;

public class NoticeDialogActivity extends Activity {

    private PushMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_dialog);

        // If the extra is missing, the text views keep whatever the layout gives them.
        message = (PushMessage) getIntent().getSerializableExtra("PushMessage");

        TextView noticeTitle = (TextView) findViewById(R.id.notice_title);
        TextView noticeContent = (TextView) findViewById(R.id.notice_content);
        TextView noticeDate = (TextView) findViewById(R.id.notice_date);

        if (message != null) {
            noticeTitle.setText("下线通知");
            noticeContent.setText(message.getAlertMessage());
            noticeDate.setText(message.getMessageTime());
        }

        // 关闭当前并返回登陆界面
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed to logout so this notice cannot be dismissed without going to the login
        // screen.
        logout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, not only on create, so the application points at this screen after
        // it comes back to the front.
        DRApplication.getInstance().setCurrentActivity(this);
    }

    private void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
