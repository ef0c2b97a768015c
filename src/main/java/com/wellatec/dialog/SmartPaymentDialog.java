/*
 * Shows a two-button payment confirmation dialog. Its views are bound in `onCreate` on the first
 * show, so `showDialog` and `show(String, String)` set their texts only after calling `show()`.
 * Commit passes the clicked view to the listener from `setConfirmClickListener` and then closes
 * the dialog, while cancel only closes it.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;

public class SmartPaymentDialog extends Dialog implements View.OnClickListener
{
    private View.OnClickListener onClickListener;
    private TextView subTitleView;
    private TextView titleView;

    private EditText editText;

    public SmartPaymentDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public SmartPaymentDialog(Context context)
    {
        // Uses the app's `R.style.dialog` theme when no theme is given.
        super(context, R.style.dialog);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_payment_dialog_layout);

        findViewById(R.id.payment_cancel_tv).setOnClickListener(this);
        findViewById(R.id.payment_commit_tv).setOnClickListener(this);


        titleView = (TextView) findViewById(R.id.title_tv);
        subTitleView = (TextView) findViewById(R.id.subtitle_tv);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.payment_cancel_tv:
                dismiss();
                break;
            case R.id.payment_commit_tv:
                // The listener runs while the dialog is still showing; the dialog closes
                // afterwards, even without a listener.
                if (onClickListener != null)
                {
                    onClickListener.onClick(v);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setConfirmClickListener(View.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    public void showDialog(int type)
    {
        show();
        // Only type 0 hides `operate_lt` and sets the payment title and subtitle. Other values
        // just show the dialog with whatever texts it currently holds.
        if (type == 0)
        {
            findViewById(R.id.operate_lt).setVisibility(View.GONE);
            titleView.setText(getContext().getString(R.string.tips_smartlife_payment));
            subTitleView.setText(getContext().getString(R.string.tips_smartlife_payment_content));
        }
    }

    public void show(String title, String subTitle)
    {
        show();
        // Both views exist only after `onCreate` has run during the first `show()`, so the texts
        // are set after it.
        titleView.setText(title);
        subTitleView.setText(subTitle);
    }
}
