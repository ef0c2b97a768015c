/*
 * Asks for a phone number, with a title, subtitle and hint chosen by type, validates it, and
 * passes it together with that type to OnConfirmMoniterListener. A value handed to init before the
 * first show is put into the field when the views are built, and setValue changes it afterwards.
 * Cancel dismisses without calling the listener.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.utils.StringUtils;

public class LoveDialog extends Dialog implements View.OnClickListener {

    private EditText editText;
    /**
     * Held only for onCreate. Changing it after the dialog is created has no effect, so use
     * setValue instead.
     */
    private String value;
    private OnConfirmMoniterListener onClickListener;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Set by showDialog and echoed back to the listener, so one listener can serve every type.
     */
    private int type;

    public LoveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void init(String value) {
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.love_dialog_et);
        editText.setText(value);
        // Moves the cursor to the end of the preset text. This is skipped for a null value, whose
        // length cannot be read.
        if (value != null) {
            editText.setSelection(value.length());
        }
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
                // Empty input, and input that StringUtils.isMobileNO rejects, each show a toast
                // and break, which keeps the dialog open. On success the listener runs before
                // dismiss().
                String mobile = editText.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_watch_mobile), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!StringUtils.isMobileNO(mobile)) {
                    Toast.makeText(getContext(), "请输入有效电话号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (onClickListener != null) {
                    onClickListener.onConfirmMoniter(mobile, type);
                }
                dismiss();
                break;
        }
    }

    public void setConfirmClickListener(OnConfirmMoniterListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Needs a created dialog, so call it after the first show.
     */
    public void setValue(String value) {
        editText.setText(value);
        // editText.length() is the length of the new text, so the cursor lands at its end.
        editText.setSelection(editText.length());
    }

    public void showDialog(int type) {
        // The type is stored before show(), so a commit reports the type the dialog was last shown
        // with. Types 0 and 1 show the field with their own hint, and any other type hides it,
        // while commit still reads the field's text for every type.
        this.type = type;
        show();
        editText.setVisibility(View.VISIBLE);
        if (type == 0) {
            titleView.setText(getContext().getString(R.string.title_watch_voice_notic));
            subTitleView.setText(getContext().getString(R.string.tips_watch_voice_notic));
            editText.setHint(getContext().getString(R.string.hint_watch_voice_notic));
        } else if (type == 1) {
            titleView.setText(getContext().getString(R.string.title_watch_msg));
            subTitleView.setText(getContext().getString(R.string.tips_watch_msg));
            editText.setHint(getContext().getString(R.string.hint_watch));
        } else {
            titleView.setText(getContext().getString(R.string.title_find_watch));
            subTitleView.setText(getContext().getString(R.string.tips_find_watch));
            editText.setVisibility(View.GONE);
        }
    }

    public interface OnConfirmMoniterListener {
        void onConfirmMoniter(String value, int type);
    }
}
