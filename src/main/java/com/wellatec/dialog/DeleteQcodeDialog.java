package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

/**
 * 废除二维码 (love_dialog_layout with its text field hidden); confirm tells the listener.
 */
public class DeleteQcodeDialog extends Dialog implements View.OnClickListener {

    private OnConfirmFindListener onClickListener;

    public DeleteQcodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_et).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.love_dialog_title_tv)).setText(R.string.title_delete_qcode);
        ((TextView) findViewById(R.id.love_dialog_subtitle_tv)).setText(R.string.tips_delete_qcode);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.love_dialog_commit_tv && onClickListener != null) {
            onClickListener.onConfirmFind();
        }
    }

    public void setConfirmClickListener(OnConfirmFindListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnConfirmFindListener {
        void onConfirmFind();
    }
}
