/*
 * A two-button prompt with a title and an optional subtitle. Both buttons dismiss and then pass
 * their own view to one shared listener, which tells them apart by view id. An outside touch
 * dismisses without calling the listener.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class LoveAuthorizeDialog extends Dialog {

    private TextView titleView;
    private TextView subTitleView;

    private View.OnClickListener listener;

    public LoveAuthorizeDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_authorize_dialog_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        subTitleView = (TextView) findViewById(R.id.sub_title_tv);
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
                // Unlike in the exit prompt, cancel also reaches the listener, so a listener that
                // should act only on confirm must check v.getId().
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void show(int type) {
        // show() runs first so that onCreate has found the views. Types 0 to 3 choose a preset
        // title, and other values leave the title as it was.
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

    public void show(String title, String subTitle) {
        // Only this variant makes the subtitle visible. The other two never hide it, so after this
        // call a later show keeps the old subtitle on screen.
        show();
        titleView.setText(title);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
