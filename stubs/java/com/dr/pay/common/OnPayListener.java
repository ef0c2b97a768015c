// Stand-in for the payment SDK's result listener (com.dr.pay.common.OnPayListener): the state is the
// ordinal of AlipayService.AlipayState or WeChatPayService.WeChatState.
package com.dr.pay.common;

public interface OnPayListener {
    void onPayState(int state);
}
