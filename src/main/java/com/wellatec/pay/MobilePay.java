/*
 * Passes a product's trade number, subject, body, price and notify address, in that order, to the
 * Alipay or the WeChat Pay service, which reports the outcome to the listener.
 */
package com.wellatec.pay;

import android.app.Activity;

import com.dr.pay.alipay.AlipayService;
import com.dr.pay.common.OnPayListener;
import com.dr.pay.wechat.WeChatPayService;

/**
 * Hands a product to the payment SDK. The listener gets the ordinal of AlipayService.AlipayState
 * or WeChatPayService.WeChatState.
 */
public class MobilePay {

    public static void alipay(Activity activity, AlipayProductS product, OnPayListener listener) {
        // A new service object is made for each payment, bound to the activity that starts it.
        new AlipayService(activity, listener).pay(product.getOutTradeNo(), product.getSubject(),
                product.getBody(), product.getPrice(), product.getAsynServer());
    }

    public static void wechat(Activity activity, WeChatProductS product, OnPayListener listener) {
        new WeChatPayService(activity, listener).pay(product.getOutTradeNo(), product.getSubject(),
                product.getBody(), product.getPrice(), product.getAsynServer());
    }
}
