/*
 * Shows a result dialog with a title, a message and a success or failure icon for lock and
 * reservation operations. Each `show` overload first calls `show()`, whose first run binds the
 * three views in `onCreate`, and then fills them according to `type`. Type 0 selects the success
 * strings and icon, and any other value selects the failure ones. The only control is the close
 * icon, and a tap outside also closes the dialog.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;

public class SmartClockDialog extends Dialog implements View.OnClickListener
{
    private Activity activity;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    public SmartClockDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /**
     * `isLock` chooses between lock and unlock wording. On success the message is the car-number
     * label string followed directly by `carNum`.
     */
    public void show(int type, boolean isLock, String carNum, String reason)
    {
        show();
        if (type == 0)
        {
            titleView.setText(isLock ? getContext().getString(R.string.tips_smartlife_clock_successful) : getContext().getString(R.string.tips_smartlife_unclock_successful));
            contentView.setText(getContext().getString(R.string.car_num_str)+carNum);
            imageView.setImageResource(R.mipmap.clock_success_icon);
        }
        else
        {
            titleView.setText(isLock ? getContext().getString(R.string.tips_smartlife_clock_unsuccessful) : getContext().getString(R.string.tips_smartlife_unclock_unsuccessful));
            // A null or empty reason leaves the message with whatever text it last held.
            if (!TextUtils.isEmpty(reason)) {
                contentView.setText(reason);
            }

            imageView.setImageResource(R.mipmap.clock_failed_icon);
        }
    }

    /**
     * Reports a reservation outcome using only the title and icon; the message view is hidden.
     */
    public void show(int type)
    {
        show();
        if (type == 0)
        {
            titleView.setText(getContext().getString(R.string.tips_reserve_successful));
            contentView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.clock_success_icon);
        }
        else
        {
            titleView.setText(getContext().getString(R.string.tips_reserve_unsuccessful));
            contentView.setVisibility(View.GONE);
            imageView.setImageResource(R.mipmap.clock_failed_icon);
        }
    }

    /**
     * Reports a reservation outcome like the overload above, but shows the caller's text `con` for
     * both outcomes.
     */
    public void show(int type, String con)
    {
        show();
        if (type == 0)
        {
            titleView.setText(getContext().getString(R.string.tips_reserve_successful));
            contentView.setText(con);
            imageView.setImageResource(R.mipmap.clock_success_icon);
        }
        else
        {
            titleView.setText(getContext().getString(R.string.tips_reserve_unsuccessful));
            contentView.setText(con);
            imageView.setImageResource(R.mipmap.clock_failed_icon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_dialog_layout);

        titleView = (TextView) findViewById(R.id.smart_dialog_title_tv);

        contentView = (TextView) findViewById(R.id.smart_dialog_content_tv);
        imageView = (ImageView) findViewById(R.id.smart_dialog_iv);
        findViewById(R.id.smart_dialog_delete_iv).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.smart_dialog_delete_iv:
                dismiss();
                break;
            default:
                break;
        }
    }
}
