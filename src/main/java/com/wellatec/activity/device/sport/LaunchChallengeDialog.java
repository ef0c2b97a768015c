/*
 * Asks for the phone number of the user to challenge and passes it on only after three checks, in
 * this order: not empty, not the current user's own username, and a valid mobile number according
 * to StringUtils. Each failed check shows a toast and keeps the dialog open. On success the dialog
 * closes, clears the field and then calls the registered OnConfirmListener. Cancelling also clears
 * the field, so a reopened dialog starts empty.
 */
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
import com.wellatec.network.DRApplication;
import com.wellatec.utils.StringUtils;

public class LaunchChallengeDialog extends Dialog {

    public  interface OnConfirmListener{
        public void onConfirm(String phone);
    }

    private OnConfirmListener onConfirmListener;

    public LaunchChallengeDialog(Context context) {
        super(context);
    }

    public LaunchChallengeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Looks the field up in the content view set by onCreate, so it is meant to be called only
     * after the dialog has been created.
     */
    public void reset(){
        EditText editText = (EditText) findViewById(R.id.phone);
        editText.setText("");
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_challenge_layout);
        View view = findViewById(R.id.confirm);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) findViewById(R.id.phone)).getText().toString();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(getContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.equals(DRApplication.getInstance().getUser_2().username)){
                    Toast.makeText(getContext(), "您不能与自己进行竞技比赛", Toast.LENGTH_SHORT).show();
                     return;
                }
                if (!StringUtils.isMobileNO(phone)){
                    Toast.makeText(getContext(), "请输入有效的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If no listener is set, a valid number is accepted but nothing happens, and the
                // dialog stays open with the text still in it.
                if (onConfirmListener!=null) {
                    dismiss();
                    // The field is cleared before the callback runs, so the listener must use the
                    // phone argument rather than read the field.
                    reset();
                    onConfirmListener.onConfirm(phone);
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
}
