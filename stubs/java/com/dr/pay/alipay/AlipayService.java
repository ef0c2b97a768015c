// Stand-in for the payment SDK's Alipay route (com.dr.pay.alipay.AlipayService): pay() answers on
// the main thread with AlipayState.FAIL (unpaid), or SUCCESS when a test set PayStandIn to paid.
package com.dr.pay.alipay;

import android.app.Activity;

import com.dr.pay.common.OnPayListener;
import com.dr.pay.common.PayStandIn;

public class AlipayService {

    public enum AlipayState {
        SUCCESS, FAIL
    }

    private final Activity activity;
    private final OnPayListener listener;

    public AlipayService(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String outTradeNo, String subject, String body, float price, String notifyUrl) {
        final AlipayState state = PayStandIn.isPaid() ? AlipayState.SUCCESS : AlipayState.FAIL;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPayState(state.ordinal());
            }
        });
    }
}
