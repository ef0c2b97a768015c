package com.wellatec.activity.manager;

import android.content.Context;

import com.wellatec.R;
import com.wellatec.activity.device.GrantDialog;

/** Tells the user that there is no bill to pay; a tap closes it. */
public class FeeTipsDialog extends GrantDialog {

    public FeeTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        show(getContext().getString(R.string.tips_no_fee_bill));
    }
}
