/*
 * Shows a full-screen popup with payment choices, anchored at the bottom of a parent view. A tap
 * on the area above the choice panel closes it. The constructor inflates the layout, sends every
 * option button's clicks to this class and installs the touch handler. `showDialog` opens or
 * closes the popup, and its typed form also hides some rows. Each option click first dismisses the
 * popup and then passes the clicked view to the listener from `setPerformClickListener`, which
 * tells the choices apart by view id.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatec.R;

public class PaymentDialog extends PopupWindow implements View.OnClickListener
{
    /**
     * Receives each option click after the popup has closed; while it is null, clicks only
     * dismiss.
     */
    private View.OnClickListener listener;

    private View contentView;

    public PaymentDialog(Activity context)
    {
        super();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.payment_dialog_layout2, null);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setAnimationStyle(R.style.MyAnimation);
        setBackgroundDrawable(dw);
        setContentView(contentView);
        setTouchable(true);

        this.setFocusable(true);
        this.update();

        contentView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {

                // `getTop` gives the panel's offset inside the full-screen content, so a release
                // above it lands on the backdrop. For example, `y` = 200 with the panel starting
                // at 600 dismisses the popup.
                int height =  contentView.findViewById(R.id.payment_dialog).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the content view itself, not only the releases
                // that dismiss.
                return true;
            }
        });

        contentView.findViewById(R.id.payment_dialog_alipay).setOnClickListener(this);
        contentView.findViewById(R.id.payment_dialog_weichat).setOnClickListener(this);
        contentView.findViewById(R.id.payment_dialog_unionpay).setOnClickListener(this);
        contentView.findViewById(R.id.payment_close_btn).setOnClickListener(this);

        contentView.findViewById(R.id.payment_dialog_wallet).setOnClickListener(this);
        contentView.findViewById(R.id.payment_dialog_offline).setOnClickListener(this);
    }

    public void showDialog(View parent)
    {
        // Calling this while the popup is showing closes it instead, so repeated calls toggle.
        if (!isShowing())
        {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            dismiss();
        }
    }

    public void showDialog(View parent, int type)
    {
        if (!isShowing())
        {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            // Type 0 shows the union pay, wallet and offline rows, and any other type hides all
            // three. This runs only when opening, so the rows reflect the type of the latest open.
            contentView.findViewById(R.id.unionpay_lt).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.wallet_lt).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.offline_lt).setVisibility(type == 0 ? View.VISIBLE : View.GONE);

        }
        else
        {
            dismiss();
        }
    }

    public void setPerformClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // The popup is already closed by the time the listener runs.
        dismiss();
        if (listener != null)
        {
            listener.onClick(v);
        }
    }
}
