/*
 * A confirmation dialog built on the shared love_dialog layout with its input field hidden, so it
 * shows only a fixed title and prompt. Confirm dismisses and then notifies OnConfirmFindListener,
 * while cancel just dismisses.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;

public class FindWatchDialog extends Dialog implements View.OnClickListener {

    private EditText editText;
    private OnConfirmFindListener onClickListener;
    private TextView titleView;
    private TextView subTitleView;

    public FindWatchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.love_dialog_et);
        // The layout's edit field takes no input here, so it is hidden as soon as the views exist.
        editText.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.love_dialog_title_tv);
        subTitleView = (TextView) findViewById(R.id.love_dialog_subtitle_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.love_dialog_cancel_tv:
                dismiss();
                break;
            case R.id.love_dialog_commit_tv:
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onConfirmFind();
                }
                break;
        }
    }

    public void setConfirmClickListener(OnConfirmFindListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setValue(String content) {
        // Writes into the hidden field and needs onCreate to have run, so call it only after the
        // first show.
        editText.setText(content);
    }

    public void showDialog() {
        // Texts are set after show() because the views are created on the first show, and the
        // field is hidden again on every show.
        show();
        titleView.setText(getContext().getString(R.string.title_find_watch));
        subTitleView.setText(getContext().getString(R.string.tips_find_watch));
        editText.setVisibility(View.GONE);
    }

    public interface OnConfirmFindListener {
        void onConfirmFind();
    }
}
