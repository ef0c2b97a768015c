/*
 * Displays a phone number and lets the user call it or cancel. `show(Activity, String)` stores the
 * activity and number, shows the dialog and then fills in the number view. The call button uses
 * the stored activity to start the call, closes the dialog and then notifies the confirm listener.
 */
package com.wellatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class PhoneDialog extends Dialog implements View.OnClickListener
{
    private TextView numView;
    private String telephoneNum;
    private Activity activity;
    private View.OnClickListener onClickListener;

    public PhoneDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public void show(Activity activity, String telephoneNum)
    {
        this.activity = activity;
        this.telephoneNum = telephoneNum;
        // On first display `show()` runs `onCreate`, which creates `numView`, so the text can only
        // be set after this call.
        show();

        numView.setText(telephoneNum);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_phone_layout);

        numView = (TextView) findViewById(R.id.phone_number);

        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.call:
                // A null or empty number skips the call, but the dialog still closes and the
                // listener still fires.
                if (!TextUtils.isEmpty(telephoneNum))
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + telephoneNum);
                    intent.setData(data);
                    // `ACTION_CALL` needs the call-phone permission. Without it a
                    // `SecurityException` is thrown, and the same `tel:` URI opens in the dialer
                    // through `ACTION_DIAL`, where the user confirms the call.
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch (SecurityException e)
                    {
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, data));
                    }
                }
                dismiss();
                if(onClickListener != null) {
                    onClickListener.onClick(v);
                }
                break;
            // Cancel only closes; the confirm listener is not told.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void setConfirmClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

}
