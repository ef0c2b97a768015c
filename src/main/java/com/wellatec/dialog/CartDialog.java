/*
 * Slides up a full-screen checkout panel over a translucent dark backdrop, showing the buyer's
 * name, address and total. A tap on the backdrop above the panel closes it; the commit button
 * closes it and then forwards the click to the listener set through setPerformClickListener.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.User;

/**
 *购物车结算 dialog
 */
public class CartDialog extends PopupWindow implements View.OnClickListener{

    private View.OnClickListener listener;
    private View contentView;
    private TextView nameView;
    private TextView addressView;
    private TextView priceView;

    public CartDialog(final Activity context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.cart_dialog_layout, null);

        setOutsideTouchable(true);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // The ARGB colour's alpha byte makes the backdrop partly see-through, so the screen
        // underneath stays visible.
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        setAnimationStyle(R.style.MyAnimation);

        setBackgroundDrawable(dw);

        setContentView(contentView);

        setTouchable(true);

        setFocusable(true);

        update();

        // The popup fills the screen, so a release above the panel's top edge counts as a tap
        // outside. Returning true consumes every touch, so nothing passes through to the screen
        // underneath.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int height = contentView.findViewById(R.id.cart_dialog_lt).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        contentView.findViewById(R.id.cart_dialog_commit_tv).setOnClickListener(this);
        nameView = (TextView)contentView.findViewById(R.id.name_tv);
        addressView = (TextView)contentView.findViewById(R.id.address_tv);
        priceView = (TextView)contentView.findViewById(R.id.price_tv);
    }


    /**
     * Acts as a toggle: the first call shows the panel at the bottom and fills in the fields, and
     * a call while it is showing only dismisses it. A null user leaves the name and address from
     * the last call; a price of 12.5f shows as "￥12.5".
     */
    public void showDialog(View parent, User user,float price){
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            if(user != null) {
                nameView.setText(user.name);
                addressView.setText(user.address);
            }
            priceView.setText("￥"+price);
        } else {
            dismiss();
        }
    }

    public void setPerformClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before forwarding, so the listener runs with the panel already closed.
        dismiss();
        if (listener != null) listener.onClick(view);

    }
}
