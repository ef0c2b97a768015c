/*
 * A two-button dialog whose amount line is filled by show(String). show() has to come first there,
 * because onCreate, which runs on the first show, is what finds moneyView. The amount is placed
 * into the tips_park_pay format string as its argument.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

/**
 * Shows the parking fee the server worked out; confirm (R.id.confirm) closes it and goes on to
 * the caller's listener, cancel only closes it.
 */
public class ParkPayDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener listener;
    private TextView moneyView;

    public ParkPayDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_pay_dialog_layout);
        moneyView = (TextView) findViewById(R.id.money_tv);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void show(String amount) {
        show();
        moneyView.setText(getContext().getString(R.string.tips_park_pay, amount));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The listener receives the confirm view itself, so its getId() is R.id.confirm.
        if (v.getId() == R.id.confirm && listener != null) {
            listener.onClick(v);
        }
    }
}
