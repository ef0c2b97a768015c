/*
 * Shows a reserved order passed in by intent and lets the user pay for it. initView fills the
 * labels from the order once. The commit button opens PaymentDialog, and its option clicks come
 * back through performClick, which stores a code in paymentMethod and calls orderO2O. orderO2O
 * sends the order number and that code to the server. On status 0, codes 0 and 3 finish at once,
 * while codes 1 and 2 hand the returned Pay to the Alipay or WeChat SDK. Each of these paths ends
 * in showPayFinishDialog, and only a successful one returns RESULT_OK and closes the screen.
 */
package com.wellatec.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.dialog.PayFinishDialog;
import com.wellatec.dialog.PaymentDialog;
import com.wellatec.model.Pay;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.model.shopping.Order;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.pay.AlipayProductS;
import com.wellatec.pay.MobilePay;
import com.wellatec.pay.WeChatProductS;
import com.dr.pay.alipay.AlipayService;
import com.dr.pay.common.OnPayListener;
import com.dr.pay.wechat.WeChatPayService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 此文件描述的是　　我的服务-我的预定
 */
public class MyReserveActivity extends HeaderActivity {

    private TextView nameView;
    private TextView priceView;
    private TextView totalPriceView;
    private TextView memberNameView;
    private TextView memberAddressView;
    private TextView timeView;

    /**
     * Read from the "order" intent extra in onCreate. When it is null, initView leaves every label
     * empty. orderO2O reads its orderSn when it builds the request.
     */
    private Order order;
    /**
     * Payment code sent to the server and used again in the reply to choose the next step: 0
     * wallet, 1 Alipay, 2 WeChat, 3 union pay or offline. It is set just before each orderO2O
     * call, so the callback reads the code of the latest click.
     */
    private int paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_reserve);

        //初始化订单
        order = (Order)getIntent().getSerializableExtra("order");

        //初始化操作
        initView();
    }

    private void initView(){
        TextView commitView = (TextView)findViewById(R.id.service_reserve_commit_btn);
        commitView.setText(getString(R.string.tips_payment));
        commitView.setOnClickListener(this);

        nameView = (TextView)findViewById(R.id.name_tv);
        priceView = (TextView)findViewById(R.id.price_tv);
        totalPriceView = (TextView)findViewById(R.id.total_price_tv);
        memberNameView = (TextView)findViewById(R.id.member_name_tv);
        memberAddressView = (TextView)findViewById(R.id.member_address_tv);
        timeView = (TextView)findViewById(R.id.time_tv);
        //备注内容
        EditText memoView = (EditText)findViewById(R.id.memo_et);
        // The memo is shown read-only, and the whole memo row is hidden when the order has none.
        memoView.setEnabled(false);

        if (order != null){
            if (TextUtils.isEmpty(order.memo)){
                findViewById(R.id.memo_lt).setVisibility(View.GONE);
            }else {
                memoView.setText(order.memo);
            }

            timeView.setText(order.distributeDate);

            // Name and mobile number share one line, with two spaces between them.
            memberNameView.setText(order.memberName+"  "+order.memberMobile);
            memberAddressView.setText(order.memberAddress);

            //总价格
            totalPriceView.setText(getString(R.string.money_str,order.price));

            // Only the first goods entry is displayed. "（已下架）" is appended to its name when isSale
            // is false, and its own price is shown beside the order total.
            List<Goods> product = order.goods;
            if (product != null){
                Goods goods = product.get(0);
                if (goods != null){
                    nameView.setText(goods.goodsName+(goods.isSale?"":"（已下架）"));
                    priceView.setText(getString(R.string.money_str, goods.goodPrice));
                }
            }

        }
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);
        // Handles both this screen's commit button and the option views of PaymentDialog, because
        // showPaymentDialog registers this activity as the dialog's click listener.
        switch (view.getId()) {
            case R.id.service_reserve_commit_btn: {
                showPaymentDialog();
                break;
            }

            //钱包支付
            case R.id.payment_dialog_wallet:{
                paymentMethod = 0;
                orderO2O();
                break;
            }

            //支付宝支付
            case R.id.payment_dialog_alipay:{
               paymentMethod = 1;
                orderO2O();
                break;
            }

            //微信支付
            case R.id.payment_dialog_weichat:{
               paymentMethod = 2;
                orderO2O();
                break;
            }
            //银联
            case R.id.payment_dialog_unionpay:{
               paymentMethod = 3;
                orderO2O();
                break;
            }
            //线下支付
            case R.id.payment_dialog_offline:{
                // Offline payment asks for confirmation first. Only the confirm click sets code 3
                // and submits the order.
                ExitDialog dialog = new ExitDialog(this);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentMethod = 3;
                        orderO2O();
                    }
                });
                dialog.show(1);
                break;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is set in onStart, so it is applied again each time the screen comes back to
        // the foreground.
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_my_order_edit));
    }

    /**
     * 显示支付类型
     */
    private void showPaymentDialog() {
        PaymentDialog paymentDialog = new PaymentDialog(this);
        paymentDialog.showDialog(findViewById(R.id.service_reserve_commit_btn));
        // Option clicks in the dialog arrive in performClick above.
        paymentDialog.setPerformClickListener(this);
    }

    public void orderO2O(){
        // When no user is stored, no request is sent and no message is shown.
        User user = DRApplication.getInstance().getUser_2();
        if(user != null) {
            NetworkRequest.getInstance().orderPay(user.id, order.orderSn, paymentMethod, new Callback<BaseObjectType<Pay>>() {
                @Override
                public void success(BaseObjectType<Pay> baseObjectType, Response response) {
                    if (baseObjectType != null) {
                        // The server message is shown for every non-null reply, whatever its
                        // status; any status other than 0 stops after this toast.
                        showShortToast(baseObjectType.message);

                        if (baseObjectType.status == 0) {
                            // The isFinishing check keeps payment SDKs and dialogs from starting
                            // on a closing screen.
                            if (baseObjectType.status == 0 && !isFinishing()) {
                                if (paymentMethod == 0) {//钱包支付
                                    showPayFinishDialog(true);
                                } else if (paymentMethod == 1) {
                                    alipay(baseObjectType.data);//支付宝支付

                                } else if (paymentMethod == 2) {
                                    wechatPay(baseObjectType.data);//微信支付
                                } else if (paymentMethod == 3) {
                                    showPayFinishDialog(true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network error only shows a retry toast. The screen stays open, so the user
                    // can choose a method again.
                    showShortToast("支付请求失败，请稍后重试");
                }
            });
        }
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
        alipayProductS.setSubject("A+ 支付测试");

        //调起支付宝支付
        MobilePay.alipay(this, alipayProductS, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // The SDK's int state is compared with the ordinal of SUCCESS, so this depends on
                // the constant order in AlipayState. Every other state is treated as a failure.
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
        //异步通知地址
        weChatProductS.setAsynServer(pay.requestUrl);
        weChatProductS.setBody("A+");
        //支付流水号
        weChatProductS.setOutTradeNo(pay.sn);
        weChatProductS.setSubject("A+ 支付测试");

        //调起微信支付
        MobilePay.wechat(this, weChatProductS, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // Same ordinal comparison as the Alipay path, against WeChatState.
                if (payState == WeChatPayService.WeChatState.SUCCESS.ordinal()) {//付款成功
                    showPayFinishDialog(true);
                } else {
                    showPayFinishDialog(false);
                }
            }
        });
    }

    /**
     * Skipped when the activity is already finishing. On dismiss, only a successful payment sets
     * RESULT_OK and finishes, so after a failure the user stays here and can pay again.
     */
    private void showPayFinishDialog(final boolean success){
        if (!isFinishing()) {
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
}
