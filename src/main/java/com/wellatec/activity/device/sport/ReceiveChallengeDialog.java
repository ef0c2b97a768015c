/*
 * Tells the user that another member, named in the Athletics record, has challenged them, and lets
 * them refuse or accept. Either button first closes the dialog. Then, if a listener was set, it
 * reports the same Athletics through onCancel or onConfirm.
 */
package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class ReceiveChallengeDialog extends Dialog {



    /**
     * Despite its name, this listener receives both outcomes; the setter below takes it instead of
     * Dialog's listener of the same name.
     */
    public interface OnCancelListener{
        public void onCancel(Athletics athletics);
        public void onConfirm(Athletics athletics);
    }

    private Athletics athletics;
    private OnCancelListener onCancelListener;

    public ReceiveChallengeDialog(Context context) {
        super(context);
    }

    public ReceiveChallengeDialog(Athletics athletics, Context context, int themeResId) {
        super(context, themeResId);
        this.athletics = athletics;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.receive_challenge_layout);
        TextView message = (TextView) findViewById(R.id.message);
        // athletics is read here, so the dialog needs to be built with the constructor that takes
        // it.
        message.setText("业主"+athletics.promoterName+"向您发起挑战");

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelListener!=null)
                    onCancelListener.onCancel(athletics);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelListener!=null)
                    onCancelListener.onConfirm(athletics);
            }
        });
    }
}
