/*
 * Lets the user book the goods item passed in the intent: choose a quantity, a date and time and a
 * note, then pick a payment route and place the order. Tapping the time field opens a date picker
 * whose result feeds a time picker, and only a value accepted by TimeFormate.checkTime is written
 * to timeView. The same check gates both opening the payment dialog and sending the order.
 * performClick handles this screen's views and also the option buttons inside PaymentDialog,
 * storing the chosen route in paymentMethod before orderO2O sends the request. After the server
 * accepts the order, wallet and offline go straight to the result dialog, while Alipay and WeChat
 * first start the external payment; a successful result dialog closes the screen with RESULT_OK.
 */
package com.wellatec.activity.shopping;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.dialog.PayFinishDialog;
import com.wellatec.dialog.PaymentDialog;
import com.wellatec.model.Pay;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.pay.AlipayProductS;
import com.wellatec.pay.MobilePay;
import com.wellatec.pay.WeChatProductS;
import com.wellatec.utils.TimeFormate;
import com.wellatec.view.CountView;
import com.dr.pay.alipay.AlipayService;
import com.dr.pay.common.OnPayListener;
import com.dr.pay.wechat.WeChatPayService;

import java.text.DecimalFormat;
import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReserveActivity extends HeaderActivity {
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * Two-digit zero padding for month, day, hour and minute, so 3 becomes "03" and 12 stays "12".
     */
    private DecimalFormat format = new DecimalFormat("00");
    private TextView nameView;//名字
    private TextView priceView;//价格
    private TextView totalPriceView;//合计
    private TextView memberNameView;//联系人
    private TextView memberAddressView;//明细地址
    private TextView timeView;//时间
    private EditText memoView;//留言
    private CountView countView;
    /**
     * Read from the "goods" intent extra; when it is null the name and price fields stay unset and
     * orderO2O sends nothing.
     */
    private Goods goods;
    /**
     * Payment route code, sent to the server and used to choose what follows the order: 0 wallet,
     * 1 Alipay, 2 WeChat, 3 offline. It is set in performClick just before orderO2O runs.
     */
    private int paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_reserve);
        // Must be read before initView, which fills the name and price views from it.
        goods = (Goods) getIntent().getSerializableExtra("goods");
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        memoView = (EditText) findViewById(R.id.memo_et);
        findViewById(R.id.service_reserve_commit_btn).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        totalPriceView = (TextView) findViewById(R.id.total_price_tv);
        memberNameView = (TextView) findViewById(R.id.member_name_tv);
        memberAddressView = (TextView) findViewById(R.id.member_address_tv);
        timeView = (TextView) findViewById(R.id.time_tv);
        timeView.setOnClickListener(this);
        countView = (CountView) findViewById(R.id.count_tv);
        countView.setOnChangeListener(new CountView.OnChangeListener() {
            @Override
            public void change(int count) {
                // The total is recomputed on every count change as unit price times count, e.g.
                // price 12.5 and count 3 shows 37.5 through money_str.
                totalPriceView.setText(getString(R.string.money_str, goods.price * (float) count));
            }
        });
        if (goods != null) {
            nameView.setText(goods.name);
            priceView.setText(getString(R.string.money_str, goods.price));
            // The total starts at one unit's price, as for a single item, until the count view
            // reports a change.
            totalPriceView.setText(getString(R.string.money_str, goods.price));
        }
        // The contact line and address come from the current user and are display only; orderO2O
        // sends just user.id.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            memberNameView.setText(user.name + "  " + user.mobile);
            memberAddressView.setText(user.communityName + " - " + user.doorNum);
        }
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        // This handles this screen's views and also the buttons in PaymentDialog, which gets this
        // activity as its listener in showPaymentDialog.
        switch (v.getId()) {
            case R.id.time_tv:
                showDatePickerDialog();
                break;
            case R.id.service_reserve_commit_btn://提交

                // The time is validated before the payment choice is offered, so a rejected time
                // never opens the dialog.
                if (chekTime()) {
                    showPaymentDialog();
                }
                break;
            case R.id.payment_dialog_wallet://钱包

                paymentMethod = 0;
                orderO2O();
                break;
            case R.id.payment_dialog_alipay://支付宝

                paymentMethod = 1;
                orderO2O();
                break;
            case R.id.payment_dialog_weichat://微信

                paymentMethod = 2;
                orderO2O();
                break;
            case R.id.payment_dialog_offline://线下订单

                // Offline orders ask for confirmation first. paymentMethod becomes 3 and the order
                // is sent only from the dialog's click listener.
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

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_reserve));
    }

    /**
     * 校验所选时间
     */
    private boolean chekTime() {
        // Returns true only when TimeFormate.checkTime accepts the shown text; otherwise it shows
        // a toast and the caller stops.
        String timeStr = timeView.getText().toString();
        if (TimeFormate.checkTime(timeStr)) {
            return true;
        } else {
            showShortToast(getString(R.string.tips_invalid_end_time_str));
            return false;
        }
    }

    /**
     * 选择日期
     */
    private void showDatePickerDialog() {
        // The picker opens on today's date.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; month index 2 and day 5 give "-03-05"
                // after the year.
                final String dateStr = year + "-" + format.format((monthOfYear + 1)) + "-" + format.format((dayOfMonth));
                // The time picker is chained here, so the stored value always has both a date part
                // and a time part.
                showTimePickerDialog(dateStr);
                datePickerDialog.dismiss();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    /**
     * 选择时间
     */
    private void showTimePickerDialog(final String dateStr) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time is appended to the date, e.g. hour 9 and minute 7 add " 09:07".
                // A rejected value leaves timeView unchanged and only shows a toast.
                String timeStr = dateStr + " " + format.format(hourOfDay) + ":" + format.format(minute);
                if (TimeFormate.checkTime(timeStr)) {
                    timeView.setText(timeStr);
                } else {
                    showShortToast(getString(R.string.tips_invalid_end_time_str));
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * 拉起支付Dialog
     */
    private void showPaymentDialog() {
        PaymentDialog dialog = new PaymentDialog(this);
        // The dialog is anchored to the submit button; the next line routes its option clicks back
        // into performClick.
        dialog.showDialog(findViewById(R.id.service_reserve_commit_btn));
        dialog.setPerformClickListener(this);
    }

    /**
     * 下单
     */
    public void orderO2O() {
        // This repeats the submit-time check; on failure the toast shows and no request is made.
        // With no user or no goods it silently does nothing.
        if (chekTime()) {
            final User user = DRApplication.getInstance().getUser_2();
            if (user != null && goods != null) {
                String memo = memoView.getText().toString();
                // Sends user id, note, goods id, payment code, the time text and the quantity from
                // the count view. The reply's data is a Pay record that the online routes need.
                NetworkRequest.getInstance().orderO2O(user.id, memo, goods.goodsId, paymentMethod, timeView.getText().toString(), countView.getNumber(), new retrofit.Callback<BaseObjectType<Pay>>() {
                    @Override
                    public void success(BaseObjectType<Pay> baseObjectType, Response response) {
                        // A null body shows nothing. A non-zero status shows only the server
                        // message and no result dialog.
                        if (baseObjectType != null) {
                            showShortToast(baseObjectType.message);
                            if (0 == baseObjectType.status) {
                                if (0 == baseObjectType.status) {
                                    // Wallet and offline orders are finished once accepted. Alipay
                                    // and WeChat must pass the returned Pay to the external
                                    // payment first.
                                    if (paymentMethod == 0) {
                                        showPayFinishDialog(true);
                                    } else if (paymentMethod == 1) {
                                        alipay(baseObjectType.data);
                                    } else if (paymentMethod == 2) {
                                        wechatPay(baseObjectType.data); // 调用支付
                                    } else if (paymentMethod == 3) {
                                        showPayFinishDialog(true);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or HTTP error is shown as a failed payment, and the screen
                        // stays open because the dismiss handler only finishes on success.
                        showPayFinishDialog(false);


                    }
                });
            }
        }
    }

    /**
     * 支付宝支付
     */
    private void alipay(Pay pay) {
        // Builds the Alipay order from the server's Pay, using its amount, requestUrl as the async
        // server and sn as the trade number.
        AlipayProductS productS = new AlipayProductS();
        productS.setPrice(pay.amount);
        productS.setAsynServer(pay.requestUrl);
        productS.setBody("A+");
        productS.setOutTradeNo(pay.sn);
        productS.setSubject("A+ 支付测试");
        MobilePay.alipay(this, productS, new OnPayListener() {
            @Override
            public void onPayState(int state) {
                // Any state other than the SUCCESS ordinal is shown as a failure.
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
        // Built the same way as in alipay, but handed to MobilePay.wechat and checked against
        // WeChatState.SUCCESS.
        WeChatProductS productS = new WeChatProductS();
        productS.setPrice(pay.amount);
        productS.setAsynServer(pay.requestUrl);
        productS.setBody("A+");
        productS.setOutTradeNo(pay.sn);
        productS.setSubject("A+ 支付测试");
        MobilePay.wechat(this, productS, new OnPayListener() {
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

    /**
     * 显示支付结果
     *
     * @param state 是否成功
     */
    private void showPayFinishDialog(final boolean state) {
        PayFinishDialog dialog = new PayFinishDialog(this);
        dialog.showDilog(true, state);
        // On dismissal, success returns RESULT_OK to the caller and closes the screen. Failure
        // keeps the user here to try again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (state) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
