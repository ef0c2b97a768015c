/*
 * A yes/no confirmation dialog whose prompt is set when it is shown. Confirm dismisses and
 * forwards the click to an optional listener, while cancel or an outside touch only dismisses.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class ExitDialog extends Dialog {

    private TextView titleView;
    private View.OnClickListener listener;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        // Dismisses before calling the listener, which receives the confirm view.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void show(int type) {
        // show() comes first because titleView is only found in onCreate, which runs on the first
        // show. Types 0 to 3 pick a preset prompt, and any other value keeps the previous text.
        show();
        if (type == 0) {
            titleView.setText(getContext().getString(R.string.tips_exit));
        } else if (type == 1) {
            titleView.setText(getContext().getString(R.string.tips_offline_payment));
        } else if (type == 2) {
            titleView.setText(getContext().getString(R.string.tips_cancel_order));
        } else if (type == 3) {
            titleView.setText(getContext().getString(R.string.tips_wallet_payment));
        }
    }


    public void show(String content) {
        show();
        titleView.setText(content);
    }

    /**
     * May be set before or after showing, since it is read only when confirm is tapped.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
