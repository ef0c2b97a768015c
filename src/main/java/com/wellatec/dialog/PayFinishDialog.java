/*
 * Shows the success or failure of a payment with a matching icon, and can close itself shortly
 * after.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;

public class PayFinishDialog extends Dialog {

    private TextView titleView;
    private ImageView imageView;

    public PayFinishDialog(Context context) {
        super(context, R.style.dialog);
    }

    public PayFinishDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_finish_layout);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.pay_finish_title_tv);
        imageView = (ImageView) findViewById(R.id.pay_finish_iv);
        findViewById(R.id.pay_finish_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showDilog(boolean autoDismiss, boolean isSuccess) {
        // show() comes first so that the views from onCreate exist before the text and icon are
        // set.
        show();
        titleView.setText(isSuccess ? getContext().getString(R.string.tips_pay_successful) : getContext().getString(R.string.tips_pay_unsuccessful));
        imageView.setImageResource(isSuccess ? R.mipmap.pay_success_icon : R.mipmap.pay_failed_icon);
        // Replaces the outside-touch setting from onCreate, so a dialog shown with autoDismiss
        // false no longer closes on an outside touch.
        setCanceledOnTouchOutside(autoDismiss);
        if (autoDismiss) {
            // Posted on titleView, so it runs on the UI thread 800 ms later. The isShowing check
            // skips a dialog that has already been closed by then.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, 800);

        }
    }
}
