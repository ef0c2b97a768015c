/*
 * Shows a two-button confirmation prompt on a layout that also holds an input field, which is kept
 * hidden. `showDialog` displays the dialog and then sets the title and subtitle. Confirming closes
 * the dialog and then calls `onConfirmFind` on the registered listener, while cancel only closes
 * it.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;

public class PowerWatchDialog extends Dialog implements View.OnClickListener {
    private OnConfirmFindListener onClickListener;
    private TextView subTitleView;
    private TextView titleView;

    public interface OnConfirmFindListener {
        void onConfirmFind();
    }

    private EditText editText;

    public PowerWatchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs on the first `show()`, so `editText`, `titleView` and `subTitleView` stay null until
     * then; `setValue` and `showDialog` depend on this.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);

        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);

        editText = (EditText) findViewById(R.id.love_dialog_et);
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
                // The dialog is closed before `onConfirmFind` runs. Without a listener, confirming
                // just closes it.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onConfirmFind();
                }
                break;
            default:
                break;
        }
    }

    public void setConfirmClickListener(OnConfirmFindListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 设置输入框的内容
     *
     * @param value
     */
    public void setValue(String value) {
        // Works only after the dialog has been shown once, because `editText` is bound in
        // `onCreate`. The field stays hidden, so the text is not visible.
        editText.setText(value);
    }

    public void showDialog() {
        show();
        titleView.setText("远程关机");
        subTitleView.setText(getContext().getString(R.string.tips_power_watch));
        // Hides the field again on every showing.
        editText.setVisibility(View.GONE);
    }
}
