/*
 * Shows a result prompt with a title, an icon and a close button. showDilog chooses success or
 * failure content from a status code and can dismiss itself after a short delay.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;

/**
 * 购物车完成提示
 */
public class CartFinshDialog extends Dialog{

    private TextView titleView;
    private ImageView imageView;

    public CartFinshDialog(Context context) {
        super(context, R.style.dialog);
    }

    public CartFinshDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches cancel by default; showDilog overrides this on each call.
        setContentView(R.layout.pay_finish_layout);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.pay_finish_title_tv);
        imageView = (ImageView) findViewById(R.id.pay_finish_iv);
        findViewById(R.id.pay_finish_close_iv).setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View view) {
                                                                          dismiss();
                                                                      }
                                                                  }
        );
    }


    /**
     * show() runs first because onCreate, which looks up the title and image views, runs on the
     * first show; setting the text before it would hit unset fields. Status 0 selects the success
     * text and icon, and any other value the failure ones.
     */
    public void showDilog(boolean isAutoDismiss, final int status) {
        show();
        titleView.setText(status ==0 ? getContext().getString(R.string.tips_cart_successful):getContext().getString(R.string.tips_cart_unsuccessful));
        imageView.setImageResource(status ==0 ? R.mipmap.pay_success_icon:R.mipmap.pay_failed_icon);
        // The same flag controls both cancelling on an outside touch and the auto close, so a
        // dialog that does not close itself also ignores touches outside it.
        setCanceledOnTouchOutside(isAutoDismiss);
        if(isAutoDismiss){
            // Posting on the title view runs the check on the UI thread 800 ms later. The
            // isShowing guard skips dismissing a dialog the user already closed.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isShowing()){
                        dismiss();
                    }
                }
            }, 800);
        }
    }


}
