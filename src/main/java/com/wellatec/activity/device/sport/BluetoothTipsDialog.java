/*
 * Wraps a themed dialog whose two buttons lead to a caller-supplied two-method listener. The
 * cancel button calls cancel(), which fires the framework cancel hook installed in onCreate and so
 * reaches onCancel. Confirm dismisses instead, so the cancel hook does not fire and only onConfirm
 * runs. The listener is read when a click or cancel arrives, so it may be set before or after
 * show.
 */
package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.wellatec.R;

/**
 * Shown when Bluetooth is off. Confirm reports onConfirm (the screens open the Bluetooth
 * settings); cancel, back or a touch outside report onCancel (the screens close).
 */
public class BluetoothTipsDialog extends Dialog {

    public interface OnCancelListener {
        void onCancel();

        void onConfirm();
    }

    private OnCancelListener onCancelListener;

    public BluetoothTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_tips_layout);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing rather than cancelling keeps the cancel hook below from also
                // reporting onCancel for a confirm tap.
                dismiss();
                if (onCancelListener != null)
                    onCancelListener.onConfirm();
            }
        });
        // Runs in onCreate, so it replaces any framework cancel listener a caller set before the
        // first show; a null app listener makes cancelling just close the dialog.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null)
                    onCancelListener.onCancel();
            }
        });
    }
}
