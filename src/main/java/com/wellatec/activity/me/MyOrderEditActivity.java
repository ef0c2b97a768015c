/*
 * Shows an order awaiting payment and lets the user pay it. initView fills a read-only memo, time,
 * buyer, address, item rows and total from the Order passed under the "order" extra. The commit
 * button opens a PaymentDialog whose option clicks come back to performClick, which stores a
 * paymentMethod code and calls orderSubmit. On server status 0, codes 0 and 3 show the finish
 * dialog directly, while codes 1 and 2 start an Alipay or WeChat payment with the returned Pay
 * data. Dismissing a successful finish dialog returns RESULT_OK and closes the activity.
 */
package com.wellatec.activity.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MyOrderEditActivity extends HeaderActivity {

	private EditText memoView;
	private TextView addressView,nameView,priceView,timeView;
	private LinearLayout contentLayout;
	private Order order;
	/**
	 * The code is sent to the server and read again in the response callback: 0 wallet, 1 Alipay,
	 * 2 WeChat, 3 offline. The unionpay option also sets 3.
	 */
	private int paymentMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_edit);
		order = (Order)getIntent().getSerializableExtra("order");
		initView();
	}

	private void initView(){
		
		memoView = (EditText)findViewById(R.id.memo_et);
		// The memo is display-only here; the user cannot edit it.
		memoView.setEnabled(false);
		nameView = (TextView)findViewById(R.id.name_tv);
		addressView = (TextView)findViewById(R.id.address_tv);
		priceView = (TextView)findViewById(R.id.price_tv);
		timeView = (TextView)findViewById(R.id.time_tv);
		contentLayout = (LinearLayout)findViewById(R.id.order_edit_content_lt);
		
		TextView commitView = (TextView)findViewById(R.id.commit_btn);
		commitView.setText(getString(R.string.tips_payment));
		commitView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		
		if(order!=null){
			if(TextUtils.isEmpty(order.memo)){
				findViewById(R.id.memo_lt).setVisibility(View.GONE);
			}else{
				memoView.setText(order.memo);
			}
			timeView.setText(order.distributeDate);
			nameView.setText(order.memberName+"  "+order.memberMobile);
			addressView.setText(order.memberAddress);
			List<Goods> products = order.goods;
			// The loop's nameView and priceView shadow the fields of the same names. The total
			// line below therefore writes to the field priceView, since the loop variables are out
			// of scope there.
			for(Goods g : products){
				View view = LayoutInflater.from(this).inflate(R.layout.order_edit_item_layout, null);
				TextView nameView = (TextView)view.findViewById(R.id.name_item_tv);
				TextView countView = (TextView)view.findViewById(R.id.count_item_tv);
				TextView priceView = (TextView)view.findViewById(R.id.price_item_tv);
				nameView.setText(g.goodsName + (g.isSale ? "" : "（已下架）"));
				countView.setText("x"+g.goodsNum);
				priceView.setText(getString(R.string.money_str,g.goodPrice));
				contentLayout.addView(view);
			}
			priceView.setText(getString(R.string.money_str,order.price));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_my_order_edit));
	}
	@Override
	public void performClick(View v) {
		super.performClick(v);
		switch (v.getId()) {
		case R.id.commit_btn:
			showPayDialog();
			break;
		case R.id.cart_dialog_commit_tv://提交订单
	         showPayDialog();
			break;
		 // Wallet and offline payment first ask for confirmation in an ExitDialog, and
		 // paymentMethod is set only when the user confirms. Alipay and WeChat submit immediately.
		 case R.id.payment_dialog_wallet://钱包
			 ExitDialog walletDialog = new ExitDialog(this);
			 walletDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					paymentMethod = 0;
					orderSubmit();
				}
			});
			 walletDialog.show(getString(R.string.tips_payment_wallet));
			break;
		case R.id.payment_dialog_alipay://支付宝
			paymentMethod = 1;
			orderSubmit();
			break;
		case R.id.payment_dialog_weichat://微信
			paymentMethod = 2;
			orderSubmit();
			break;
		case R.id.payment_dialog_unionpay://银联
			paymentMethod = 3;
			break;
		case R.id.payment_dialog_offline:
			ExitDialog dialog = new ExitDialog(this);
			dialog.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					paymentMethod = 3;
					orderSubmit();
				}
			});
			dialog.show(1);
			break;
		default:
			break;
		}
		
	}
	
	
	private void showPayDialog(){
		PaymentDialog dialog = new PaymentDialog(this);
		dialog.setPerformClickListener(this);
		dialog.showDialog(findViewById(R.id.commit_btn));
	}

	private void orderSubmit(){
		User user = DRApplication.getInstance().getUser_2();
		// With no logged-in user, nothing is sent and no message is shown.
		if(user != null){
			NetworkRequest.getInstance().orderPay(user.id, order.orderSn, paymentMethod, new Callback<BaseObjectType<Pay>>() {

				@Override
				public void success(BaseObjectType<Pay> baseObjectType, Response response) {
					if(baseObjectType!=null){
						// The response can arrive after the activity has started finishing; in
						// that case no dialog or payment flow is started.
						if(!MyOrderEditActivity.this.isFinishing()){
							if(baseObjectType.status== 0){
								// Wallet and offline payments need no client-side payment step, so
								// server acceptance alone counts as finished. Alipay and WeChat
								// hand the returned Pay data to their payment flow.
								if(paymentMethod==0){//现金支付(钱包)
									showPayFinishDialog(true);
								}else if(paymentMethod == 1){//阿里支付
									alipay(baseObjectType.getObject());
								}else if (paymentMethod ==2) {//微信支付
									wechatPay(baseObjectType.getObject());
								}else if(paymentMethod==3){
									showPayFinishDialog(true);
								}
							}else{
								showShortToast(baseObjectType.message);
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// Any network or conversion failure shows the failed dialog;
					// showPayFinishDialog does its own finishing check.
					showPayFinishDialog(false);
				}
			});
		}

	}

	private void alipay(Pay pay) {
		AlipayProductS product = new AlipayProductS();
		product.setPrice(pay.amount);
		product.setAsynServer(pay.requestUrl);
		product.setBody("A+");
		product.setOutTradeNo(pay.sn);
		product.setSubject("A+ 支付测试");
		MobilePay.alipay(this, product, new OnPayListener() {

			@Override
			public void onPayState(int state) {
				// The int state is compared with the SUCCESS enum's ordinal, so every other state
				// value shows the failed dialog.
				if (state == AlipayService.AlipayState.SUCCESS.ordinal()) {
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
		WeChatProductS product = new WeChatProductS();
		product.setPrice(pay.amount);
		product.setAsynServer(pay.requestUrl);
		product.setBody("A+");
		product.setOutTradeNo(pay.sn);
		product.setSubject("A+ 支付测试");
		MobilePay.wechat(this, product, new OnPayListener() {

			@Override
			public void onPayState(int state) {
				if (state == WeChatPayService.WeChatState.SUCCESS.ordinal()) {
					showPayFinishDialog(true);
				} else {
					showPayFinishDialog(false);
				}
			}
		});
	}
	private void showPayFinishDialog(final boolean success){
		// No dialog is built once the activity is finishing, which also covers late payment
		// callbacks.
		if(!isFinishing()){
			PayFinishDialog dialog = new PayFinishDialog(this);
			dialog.showDilog(true, success);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// After a failure the activity stays open, so the user can press the commit
					// button again to retry.
					if(success){
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			});
		}
	}

}
