/*
 * A dialog whose only content is a white, centered, padded TextView; show() with no argument uses
 * the standard not-granted message, and show(String) any other text. Tapping the text or outside
 * it dismisses the dialog.
 */
package com.wellatec.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

/** Tells the user that a function is not granted to them (or not open yet); a tap closes it. */
public class GrantDialog extends Dialog {

    private final TextView textView;

    public GrantDialog(Context context, int themeResId) {
        super(context, themeResId);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0xffffffff);
        textView.setTextColor(0xff333333);
        // 24 dp in pixels: at a density of 2.0 the padding is 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(textView);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        show(getContext().getString(R.string.un_authority_str));
    }

    public void show(String message) {
        // The text is set before showing, so one instance can be reused with different messages.
        textView.setText(message);
        super.show();
    }

}
