/*
 * Shows one push message, with its type-based title, its text and its time, in a dialog kept as a
 * single shared instance per activity. getInstance reuses the instance while it belongs to the
 * same activity and swaps in the new message, refreshing the views if they already exist.
 * onDetachedFromWindow clears the shared reference, so the next call builds a new dialog.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.greendao.PushMessage;

public class NoticeDialog extends Dialog {

    private PushMessage message;
    private TextView noticeTitle;
    private TextView noticeContent;
    private TextView noticeDate;
    private TextView noticeCommunity;
    /**
     * One shared instance per activity while it is on screen; a later call for the same activity
     * shows the new message.
     */
    private static NoticeDialog noticeDialog;

    public NoticeDialog(Context context) {
        super(context);
    }

    /**
     * Records the Activity as owner so that getInstance can compare it with the caller's context
     * later. A non-Activity context leaves no owner, so the next getInstance call with a non-null
     * context builds a new dialog.
     */
    private NoticeDialog(Context context, PushMessage message, int themeResId) {
        super(context, themeResId);
        this.message = message;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public static NoticeDialog getInstance(Context activity, PushMessage message) {
        // Compares by reference, so a different activity object always gets a fresh dialog bound
        // to it.
        if (noticeDialog == null || noticeDialog.getOwnerActivity() != activity) {
            noticeDialog = new NoticeDialog(activity, message, R.style.dialog);
        } else {
            noticeDialog.message = message;
            // noticeTitle is set in onCreate, so null here means the dialog has not been shown
            // yet, and the new message will be drawn when it is.
            if (noticeDialog.noticeTitle != null) {
                noticeDialog.updateMessage(message);
            }
        }
        return noticeDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_layout);
        setCanceledOnTouchOutside(true);
        noticeTitle = (TextView) findViewById(R.id.notice_title);
        noticeContent = (TextView) findViewById(R.id.notice_content);
        noticeDate = (TextView) findViewById(R.id.notice_date);
        noticeCommunity = (TextView) findViewById(R.id.notice_community);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Draws whatever message the instance holds at the first show, including one that
        // getInstance replaced before that.
        updateMessage(message);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared reference only if it still points here, so a detached older dialog
        // cannot drop a newer one.
        if (noticeDialog == this) {
            noticeDialog = null;
        }
    }

    public void updateMessage(PushMessage message) {
        // Needs the views from onCreate and a non-null message.
        noticeTitle.setText(getTitle(getContext(), message.getMessageType()));
        noticeContent.setText(message.getAlertMessage());
        noticeDate.setText(message.getMessageTime());
    }

    public String getTitle(Context context, String type) {
        String[] titles = context.getResources().getStringArray(R.array.message_titles);
        // TextUtils.equals accepts null, so a null or unknown type falls through to titles[9]. Two
        // types use literal titles and nine map to titles[0] through titles[8], so the array needs
        // at least ten entries.
        return TextUtils.equals(type, "notice") ? "小区公告"
                : TextUtils.equals(type, "kick") ? "下线通知"
                : TextUtils.equals(type, "life_service") ? titles[0]
                : TextUtils.equals(type, "payment") ? titles[1]
                : TextUtils.equals(type, "wisdom") ? titles[2]
                : TextUtils.equals(type, "securityRecord") ? titles[3]
                : TextUtils.equals(type, "family") ? titles[4]
                : TextUtils.equals(type, "technology") ? titles[5]
                : TextUtils.equals(type, "market") ? titles[6]
                : TextUtils.equals(type, "order") ? titles[7]
                : TextUtils.equals(type, "sport") ? titles[8]
                : titles[9];
    }
}
