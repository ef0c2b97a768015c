// Stand-in for the payment SDK's WeChat Pay route (com.dr.pay.wechat.WeChatPayService): pay()
// answers on the main thread with WeChatState.FAIL (unpaid), or SUCCESS when a test set PayStandIn
// to paid. PAYING is the state of a payment handed to WeChat and not yet finished, which the
// stand-in never reports.
package com.dr.pay.wechat;

import android.app.Activity;

import com.dr.pay.common.OnPayListener;
import com.dr.pay.common.PayStandIn;

public class WeChatPayService {

    public enum WeChatState {
        PAYING, SUCCESS, FAIL
    }

    private final Activity activity;
    private final OnPayListener listener;

    public WeChatPayService(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String outTradeNo, String subject, String body, float price, String notifyUrl) {
        final WeChatState state = PayStandIn.isPaid() ? WeChatState.SUCCESS : WeChatState.FAIL;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPayState(state.ordinal());
            }
        });
    }
}
