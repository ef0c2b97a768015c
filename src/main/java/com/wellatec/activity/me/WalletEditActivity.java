/*
 * Recharges the wallet with an amount the user types. The commit click checks the text and opens
 * PaymentDialog with the Alipay and WeChat options. The chosen option sets paymentMethod, and
 * payment sends member id, amount and method to the server; the Pay object it returns is handed to
 * the matching SDK. An SDK result, or a "pay_success.action" broadcast, opens PayFinishDialog.
 * Dismissing a success dialog returns RESULT_OK to the caller.
 */
package com.wellatec.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.PayFinishDialog;
import com.wellatec.dialog.PaymentDialog;
import com.wellatec.model.Pay;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.pay.AlipayProductS;
import com.wellatec.pay.MobilePay;
import com.wellatec.pay.WeChatProductS;
import com.wellatec.utils.AppUtils;
import com.dr.pay.alipay.AlipayService;
import com.dr.pay.common.OnPayListener;
import com.dr.pay.wechat.WeChatPayService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 此界面用来描述钱包的充值
 */
public class WalletEditActivity extends HeaderActivity {

    /**
     * 1 for Alipay and 2 for WeChat. It is set just before payment and read again inside the
     * server callback.
     */
    private int paymentMethod;//支付类型
    private EditText priceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_edit);
        initView();
        // The receiver is registered here and released in onDestroy, so it listens for the whole
        // life of the activity, including while it is in the background.
        registerBroadcast();
    }

    private void initView() {
        findViewById(R.id.wallet_commit_tv).setOnClickListener(this);
        priceView = (EditText) findViewById(R.id.price_tv);
    }

    private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_success.action");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Every broadcast that matches the filter counts as a successful payment. The intent contents
     * are not read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPayFinishDialog(true);
        }
    };

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()) {
            case R.id.wallet_commit_tv:{
                // Rejects empty text and any text starting with "0". For example "0", "05" and
                // "0.5" are refused, while "5" and "12.5" pass. The text is sent as typed, with no
                // number parsing here.
                String count = priceView.getText().toString();
                if (TextUtils.isEmpty(count)) {
                    showShortToast(getString(R.string.tips_recharge_count));
                } else if (TextUtils.equals(count, "0")) {
                    showShortToast(getString(R.string.tips_valid_count));
                } else if (count.startsWith("0")) {
                	showShortToast(getString(R.string.tips_valid_count));
                }else {

                    // The keyboard is closed before the dialog appears.
                    AppUtils.closeSoftInputFromWindow(this, priceView);

                    //显示支付选择框
                    PaymentDialog paymentDialog = new PaymentDialog(this);
                    paymentDialog.showDialog(priceView, 1);//支付宝和微信的选择界面
                    // Option clicks in the dialog come back through this same method as the two
                    // cases below.
                    paymentDialog.setPerformClickListener(this);
                }
                break;
            }

            //支付宝支付
            case R.id.payment_dialog_alipay:{
            	paymentMethod = 1;
                payment();
                break;
            }

            //微信支付
            case R.id.payment_dialog_weichat:{
            	paymentMethod = 2;
                payment();
                break;
            }
        }
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_wallet_recharge));
    }

    private void payment() {
        User user = DRApplication.getInstance().getUser_2();
        // Without a stored user, a not-signed-in toast is shown and nothing is sent.
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }

        // The amount is read again from the field at the moment an option is chosen.
        String count = priceView.getText().toString();
        dipositRecharge(user.id, count);
    }

    private void dipositRecharge(String memberId, String count) {
        NetworkRequest.getInstance().dipositRecharge(memberId, count, paymentMethod, new Callback<BaseObjectType<Pay>>() {
            @Override
            public void success(BaseObjectType<Pay> baseObjectType, Response response) {
                if (baseObjectType != null) {
                    // Status 0 hands the Pay object to the SDK chosen by paymentMethod. Any other
                    // status shows the server message, while a null reply or a network failure
                    // shows nothing.
                    if (baseObjectType.status == 0) {//请求成功
                        Pay pay = baseObjectType.getObject();
                        if (paymentMethod == 1) {//支付宝
                            alipay(pay);
                        } else if (paymentMethod == 2) {//微信
                            wechatPay(pay);
                        }
                    } else {
                        showShortToast(baseObjectType.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void alipay(Pay pay) {

        // Amount, notify URL and trade number come from the server's Pay object, while body and
        // subject are fixed text.
        AlipayProductS alipayProductS = new AlipayProductS();
        alipayProductS.setPrice(pay.amount);
        alipayProductS.setAsynServer(pay.requestUrl);//异步通知地址
        alipayProductS.setBody("A+");
        alipayProductS.setOutTradeNo(pay.sn);//支付流水号
        alipayProductS.setSubject("A+ 充值测试");

        //调起支付宝支付
        MobilePay.alipay(this, alipayProductS, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // The int state is compared with the ordinal of SUCCESS, so any other state is
                // shown as a failure.
                if (payState == AlipayService.AlipayState.SUCCESS.ordinal()) {//付款成功
                    showPayFinishDialog(true);
                } else {
                    showPayFinishDialog(false);
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void wechatPay(Pay pay) {
        WeChatProductS weChatProductS = new WeChatProductS();
        weChatProductS.setPrice(pay.amount);
        weChatProductS.setAsynServer(pay.requestUrl);//异步通知地址
        weChatProductS.setBody("A+");
        weChatProductS.setOutTradeNo(pay.sn);//支付流水号
        weChatProductS.setSubject("A+ 充值测试");

        //调起微信支付
        MobilePay.wechat(this, weChatProductS, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // Same ordinal comparison, against WeChatState.
                if (payState == WeChatPayService.WeChatState.SUCCESS.ordinal()) {//付款成功
                    showPayFinishDialog(true);
                } else {
                    showPayFinishDialog(false);
                }
            }
        });
    }

    /**
     * Called by both SDK listeners and by the broadcast receiver. Only a dismissed success dialog
     * sets RESULT_OK and finishes, which makes MyWalletActivity reload the balance.
     */
    private void showPayFinishDialog(final boolean success){
        PayFinishDialog payFinishDialog = new PayFinishDialog(this);
        payFinishDialog.showDilog(true, success);
        payFinishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

}
