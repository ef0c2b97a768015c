package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

/**
 * Shows the parking fee the server calculated and asks the user to confirm paying it. Confirm
 * closes the dialog and hands the click (id confirm) to the listener; cancel only closes it.
 */
public class ParkPayDialog extends Dialog implements View.OnClickListener {

    private TextView moneyView;
    private View.OnClickListener onClickListener;

    public ParkPayDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_park_pay_layout);
        moneyView = (TextView) findViewById(R.id.money_tv);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void show(String money) {
        moneyView.setText(getContext().getString(R.string.money_str, money));
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.confirm && onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
