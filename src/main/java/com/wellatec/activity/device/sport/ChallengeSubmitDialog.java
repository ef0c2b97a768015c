package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatec.R;

/**
 * Dialog that collects a phone number for a new challenge. Confirm refuses an empty field with a
 * toast. Otherwise it closes the dialog, clears the field and passes the number to
 * OnConfirmListener. Cancelling also clears the field, so a reused dialog always reopens empty.
 * reset touches the phone field and so only works after onCreate has set the content view.
 */
public class ChallengeSubmitDialog extends Dialog {

    public ChallengeSubmitDialog(Context context) {
        super(context);
    }

    public ChallengeSubmitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void reset() {
        ((EditText)findViewById(R.id.phone)).setText("");
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_challenge_layout);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read before reset empties the field, so the value passed on keeps
                // the user's input.
                String phone = ((EditText)findViewById(R.id.phone)).getText().toString();
                if(TextUtils.isEmpty(phone))
                {
                    Toast.makeText(getContext() , "电话号码不能为空" , Toast.LENGTH_SHORT).show();
                }else{
                    // Without a listener, a valid number leaves the dialog open and the field
                    // unchanged.
                    if(onConfirmListener!=null)
                    {
                        dismiss();
                        reset();
                        onConfirmListener.onConfirm(phone);
                    }
                }
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reset();
                dismiss();
            }
        });

    }

    public interface OnConfirmListener
    {
        void onConfirm(String phone);
    }
}
