/*
 * Lets the user confirm a checkout: it lists the cart items passed in the "data" extra with their
 * total, collects a memo and a delivery time through a date picker then a time picker, and submits
 * the order once a payment method is picked. Payment choices arrive in performClick from
 * PaymentDialog; wallet and offline first ask for confirmation through ExitDialog. orderSubmit
 * sends the chosen code in paymentMethod, and the server's Pay reply leads to an Alipay or WeChat
 * payment or straight to the finish dialog. hasChange and setResult tell the caller whether an
 * order went through.
 */
package com.wellatec.activity.shopping;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.CartDialog;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.dialog.PayFinishDialog;
import com.wellatec.dialog.PaymentDialog;
import com.wellatec.model.Pay;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Cart;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.pay.AlipayProductS;
import com.wellatec.pay.MobilePay;
import com.wellatec.pay.WeChatProductS;
import com.wellatec.utils.TimeFormate;
import com.dr.pay.alipay.AlipayService;
import com.dr.pay.common.OnPayListener;
import com.dr.pay.wechat.WeChatPayService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 提交订单界面
 */
public class OrderEditActivity extends HeaderActivity{

    private TextView nameView;
    private TextView addressView;
    private EditText memoView;
    private TextView priceView;
    private TextView timeView;
    private List<Cart> carts;
    private LinearLayout contentLayout;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * Payment code sent to the server and read again in the reply callback: 0 wallet, 1 Alipay, 2
     * WeChat, 3 offline. It is set just before each orderSubmit call.
     */
    private int paymentMethod = 0;
    /**
     * Sum of quantity times price over carts, built once in initView; shown in priceView and
     * passed to CartDialog.
     */
    private float totalPrice;
    /**
     * Pads to at least two digits, so 3 becomes "03"; used for month, day, hour and minute.
     */
    private DecimalFormat format = new DecimalFormat("00");

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_order_edit);
        // Unchecked cast; if the extra is missing, carts stays null and initView skips the item
        // rows and the total.
        carts = (List<Cart>) getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView(){
        memoView = (EditText)findViewById(R.id.memo_et);
        nameView = (TextView)findViewById(R.id.name_tv);
        addressView = (TextView)findViewById(R.id.address_tv);
        priceView = (TextView)findViewById(R.id.price_tv);
        timeView = (TextView)findViewById(R.id.time_tv);
        contentLayout = (LinearLayout)findViewById(R.id.order_edit_content_lt);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        timeView.setOnClickListener(this);
        // Name, mobile and address are filled only when a user is present; the address line also
        // needs a non-empty community name.
        User user = DRApplication.getInstance().getUser_2();
        if(user != null){
            nameView.setText(user.name + "  "+ user.mobile);
            if(!TextUtils.isEmpty(user.communityName)){
                addressView.setText(user.communityName + " - "+ user.doorNum);
            }
        }
        if(carts != null){
            //添加view
            for(Cart cart : carts){
                // Float accumulation, e.g. quantity 2 at 3.5 plus quantity 1 at 4 gives 2*3.5 +
                // 1*4 = 11.
                totalPrice += cart.quantity * cart.price;
                 // Inflated with a null parent, then appended to contentLayout, one row per cart
                 // entry in list order.
                 View view = LayoutInflater.from(this).inflate(R.layout.order_edit_item_layout,null);
                // These locals shadow the nameView and priceView fields, which is why the total
                // below is written through this.priceView.
                TextView nameView = (TextView)view.findViewById(R.id.name_item_tv);
                TextView countView = (TextView)view.findViewById(R.id.count_item_tv);
                TextView priceView = (TextView)view.findViewById(R.id.price_item_tv);
                nameView.setText(cart.goodsName);
                countView.setText("x" + cart.quantity);
                // The row shows the unit price, not quantity times price.
                priceView.setText(getString(R.string.money_str,cart.price));
                contentLayout.addView(view);
            }
            this.priceView.setText(getString(R.string.money_str,totalPrice));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_order_edit));
    }

    @Override
    protected void onLeftClick(View view){
        back();
    }

    @Override
    public void onBackPressed(){
        back();
    }

    /**
     * Set by showPayFinishDialog whether payment succeeded or failed, so back() reports RESULT_OK
     * once any finish dialog has appeared.
     */
    private boolean hasChange = false;

    /**
     * Shared by the header's back button and the system back key so both report the same result.
     */
    private void back(){
        if(hasChange){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);
        // Dispatches by view id. PaymentDialog is given this activity as its click listener, so
        // its payment buttons land here along with the page's time and commit views.
        switch (view.getId()){
            case R.id.cart_dialog_commit_tv:
                showPayDialog();
                break;
            case R.id.payment_dialog_weichat://微信支付
                paymentMethod = 2;
                orderSubmit();
                break;
            case R.id.payment_dialog_alipay://支付宝支付
                paymentMethod = 1;
                orderSubmit();
                break;
            case R.id.time_tv:
                showDatePickerDialog();
                break;
            case R.id.commit_btn:
                // Commit requires a delivery time before the payment dialog opens; orderSubmit
                // checks it again.
                String times = timeView.getText().toString();
                if(TextUtils.isEmpty(times)){
                    showShortToast(getString(R.string.tips_delivery_time));
                }else{
                    showPayDialog();
                }
                break;
            case R.id.payment_dialog_wallet://钱包
                // Wallet and offline payments do not submit at once: the ExitDialog's button sets
                // the code and then submits.
                final ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentMethod = 0;
                        orderSubmit();
                    }
                });
                exitDialog.show(3);
                break;
            case R.id.payment_dialog_offline://线下支付
                final ExitDialog offlineDialog = new ExitDialog(this);
                offlineDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        paymentMethod = 3;
                        orderSubmit();
                    }
                });
                offlineDialog.show(1);
                break;
        }
    }

    private void showCartDialog(){
        CartDialog cartDialog = new CartDialog(this);
        cartDialog.showDialog(findViewById(R.id.commit_btn),DRApplication.getInstance().getUser_2(),totalPrice);
        cartDialog.setPerformClickListener(this);
    }

    /**
     * 余额、微信和支付宝支付
     */
    private void showPayDialog(){
        PaymentDialog dialog = new PaymentDialog(this);
         dialog.setPerformClickListener(this);
        dialog.showDialog(findViewById(R.id.commit_btn));
    }

    /**
     * 创建订单
     */
    private void orderSubmit(){
        // Nothing is sent when no user is logged in.
        User user = DRApplication.getInstance().getUser_2();
        if(user != null){
            String times = timeView.getText().toString();
            if(TextUtils.isEmpty(times)){
                showShortToast(getString(R.string.tips_delivery_time));
                return;
            }
            String memo = memoView.getText().toString();
            // Sends the user id, memo, delivery time text and paymentMethod; the carts list itself
            // is not part of this request.
            NetworkRequest.getInstance().orderSubmit(
                    user.id,
                    memo,
                    times,
                    paymentMethod,
                    new Callback<BaseObjectType<Pay>>() {
                        @Override
                        public void success(BaseObjectType<Pay> payBaseObjectType, Response response) {
                            if(payBaseObjectType != null){
                                // Status 0 means the order was accepted; any other status shows
                                // the server's message and starts no payment.
                                if(payBaseObjectType.status == 0){
                                    Pay pay = payBaseObjectType.getObject();
                                    // The split-order notice is only informational; the payment
                                    // branch below still runs.
                                    if(pay != null && pay.isSplit == 1){
                                        showShortToast(getString(R.string.tips_orders_split));
                                    }
                                    if(paymentMethod == 0) {//钱包支付
                                        showPayFinishDialog(true);
                                    }else if(paymentMethod == 1) {//支付宝支付
                                        // The Pay reply supplies the amount, notify URL and order
                                        // number that the payment SDK call needs.
                                        alipay(payBaseObjectType.getObject());
                                    }else if(paymentMethod == 2) {//微信支付
                                        wechatPay(payBaseObjectType.getObject());
                                    }else if(paymentMethod == 3){//线下支付
                                        showPayFinishDialog(true);
                                    }
                                }else{
                                    showShortToast(payBaseObjectType.message);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showShortToast("提交订单失败，请稍后重试");
                        }
                    }
            );
        }
    }

    /**
     * 日期选择器
     */
    private void showDatePickerDialog(){
        // The picker opens on the current date.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                StringBuffer buffer = new StringBuffer();
                // monthOfYear is zero-based, hence the +1; e.g. month index 2 and day 5 give
                // "-03-05" after the year.
                buffer.append(year).append("-").append(format.format(monthOfYear + 1)).append("-").append(format.format(dayOfMonth));
                String dateStr = buffer.toString();
                // The time picker opens only after a date is chosen, and it receives the date
                // string to complete.
                showTimePickerDialog(dateStr);
                // Uses the field because the listener needs its own dialog; the field is assigned
                // before show, so it is set when this runs.
                datePickerDialog.dismiss();
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 时间选择器
     */
    private void showTimePickerDialog(final String dateStr){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                StringBuffer buffer = new StringBuffer();
                // Builds "date HH:mm", e.g. hour 9 and minute 7 give "09:07"; hourOfDay is 0–23
                // whatever the false 24-hour flag below does to the picker's display.
                buffer.append(dateStr).append(" ").append(format.format(hourOfDay)).append(":").append(format.format(minute));
                String timeStr = buffer.toString();
                // timeView changes only when TimeFormate.checkTime accepts the string; otherwise
                // the old value stays and a toast is shown.
                if(TimeFormate.checkTime(timeStr)){
                    timeView.setText(timeStr);
                }else{
                    showShortToast(getString(R.string.tips_invalid_end_time_str));
                }
            }
        },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
        timePickerDialog.show();
    }

    private void alipay(Pay pay){
        AlipayProductS product = new AlipayProductS();
        product.setPrice(pay.amount);
        product.setAsynServer(pay.requestUrl);
        product.setBody("A+");
        product.setOutTradeNo(pay.sn);
        product.setSubject("A+ 支付测试");
        MobilePay.alipay(OrderEditActivity.this, product, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // payState is compared with the enum's ordinal, so every state other than SUCCESS
                // is shown as a failure.
                if(payState == AlipayService.AlipayState.SUCCESS.ordinal()){
                    showPayFinishDialog(true);
                }else{
                    showPayFinishDialog(false);
                }
            }
        });
    }

    private void wechatPay(Pay pay){
        WeChatProductS product = new WeChatProductS();
        product.setPrice(pay.amount);
        product.setAsynServer(pay.requestUrl);
        product.setBody("A+");
        product.setOutTradeNo(pay.sn);
        product.setSubject("A+ 支付测试");
        MobilePay.wechat(OrderEditActivity.this, product, new OnPayListener() {
            @Override
            public void onPayState(int payState) {
                // Same rule as Alipay: only the SUCCESS ordinal counts as paid.
                if(payState == WeChatPayService.WeChatState.SUCCESS.ordinal()) {
                    showPayFinishDialog(true);
                }else{
                    showPayFinishDialog(false);
                }
            }
        });
    }

    /**
     * 显示支付结束
     */
    private void showPayFinishDialog(final boolean success){
        // The payment and network callbacks can arrive after the activity started finishing, when
        // showing a dialog would fail.
        if(!isFinishing()) {
            hasChange = true;
            PayFinishDialog payFinishDialog = new PayFinishDialog(OrderEditActivity.this);
            payFinishDialog.showDilog(true, success);
            payFinishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only success closes the screen with RESULT_OK; after a failure the user
                    // stays to try again, and hasChange still makes back() return RESULT_OK.
                    if(success){
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

}
