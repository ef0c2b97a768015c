/*
 * Offers two actions, choosing a default item or uploading one, for either music or pictures.
 * `showDialog` shows the window, which on first display runs `onCreate` to bind the two text views
 * and their click handlers, and then relabels both views for the given type. Either action button
 * forwards the clicked view to the listener from `setOnclickListener` and then closes the dialog.
 * Cancel, or a tap outside the window, only closes it.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellatec.R;

public class PhoneSettingDialog extends Dialog implements View.OnClickListener
{
    private TextView localView;
    /**
     * Holds the activity passed to either constructor.
     */
    public Activity activity;
    private TextView cloudView;
    private View.OnClickListener listener;

    public static final int TAKE_PICTURE = 10;

    public PhoneSettingDialog(Activity context)
    {
        super(context);
        activity = context;
    }

    public PhoneSettingDialog(Activity context, int themeResId)
    {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_setting_layout);
        cloudView = (TextView) findViewById(R.id.select_phone);
        localView = (TextView) findViewById(R.id.takepicture);

        cloudView.setOnClickListener(this);
        localView.setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show()
    {
        // The window is shown first and only then resized. The last assignment below sets the
        // width to exactly `display.widthPixels`, for example 1080 on a screen 1080 pixels wide.
        super.show();
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (display.widthPixels - 2 * TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15 * 2, getContext()
                        .getResources().getDisplayMetrics()));
        lp.width = display.widthPixels;

        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {

            // Both action buttons share one path. The listener tells them apart by view id and
            // runs before the dialog closes.
            case R.id.select_phone:
            case R.id.takepicture:
                if (listener != null)
                {
                    listener.onClick(v);
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void setOnclickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * @param type 1 音乐，其他为图片
     */
    public void showDialog(int type)
    {
        // The text views exist only after `onCreate` has run during the first `show()`, so the
        // labels are set after this call.
        show();
        if (type == 1)
        {
            cloudView.setText(getContext().getString(R.string.tips_choose_default_music));
            localView.setText(getContext().getString(R.string.tips_upload_music));
        }
        else {
            cloudView.setText(getContext().getString(R.string.tips_choose_default_picture));
            localView.setText(getContext().getString(R.string.tips_upload_picture));
        }
    }
}
