/*
 * Reuses the shared two-button love dialog layout with its input hidden, and fills the title and
 * subtitle from string resource ids fixed at construction. The protected constructor lets a
 * subclass supply other ids and keep the same buttons and listener. Either button dismisses the
 * dialog; only commit calls the listener, and only when one has been set.
 */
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
    private final int titleRes;
    private final int tipsRes;

    public DeleteQcodeDialog(Context context, int themeResId) {
        this(context, themeResId, R.string.title_delete_qcode, R.string.tips_delete_qcode);
    }

    /** The same confirmation with another title and tip (DeleteWatchContactDialog). */
    protected DeleteQcodeDialog(Context context, int themeResId, int titleRes, int tipsRes) {
        super(context, themeResId);
        this.titleRes = titleRes;
        this.tipsRes = tipsRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        // A yes/no confirmation has no use for the layout's text field.
        findViewById(R.id.love_dialog_et).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.love_dialog_title_tv)).setText(titleRes);
        ((TextView) findViewById(R.id.love_dialog_subtitle_tv)).setText(tipsRes);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog even for cancel or when no listener is set.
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
