/*
 * Books a parking time slot for a car plate. The user picks a start and an end by opening a date
 * dialog and then a time dialog, and these write "yyyy-MM-dd HH:mm" text into two views. Each pick
 * recomputes the duration and the money from a price loaded in onCreate. The payment method views
 * set paymentMethod to 0 or 1. On commit, method 1 first shows a payment dialog and method 0
 * submits at once. commitData validates the input and sends the booking, and only a status of 0
 * resets the form.
 */
package com.wellatec.activity.device.smartlife;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.SmartClockDialog;
import com.wellatec.dialog.SmartPaymentDialog;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.StringUtils;
import com.wellatec.utils.TimeFormate;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartParkActivity extends HeaderActivity {

    private EditText carNumView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView guestView;
    private TextView ownerView;
    private TextView extralTimeView;
    private TextView moneyView;
    /**
     * Pads to two digits, so month 3 becomes "03" and minute 5 becomes "05". This keeps the text
     * in the "yyyy-MM-dd HH:mm" form that setExtraTime parses.
     */
    private DecimalFormat format = new DecimalFormat("00");
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * 0 for the guest view and 1 for the owner view. Defaults to 0 until one of them is clicked or
     * resetView runs.
     */
    private int paymentMethod;
    /**
     * Stays 0 until loadPrice succeeds, so any money shown before then is computed with a price of
     * 0.
     */
    private float price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_park);
        initView();
        // The request is asynchronous. Times picked before it returns are priced with the current
        // value of price.
        loadPrice();
    }

    private void initView() {
        carNumView = (EditText) findViewById(R.id.car_num_et);
        findViewById(R.id.commit_tv).setOnClickListener(this);


        startDateView = (TextView) findViewById(R.id.start_date_tv);
        endDateView = (TextView) findViewById(R.id.end_date_tv);
        guestView = (TextView) findViewById(R.id.guest_tv);
        ownerView = (TextView) findViewById(R.id.owner_tv);
        extralTimeView = (TextView) findViewById(R.id.extra_time_tv);
        moneyView = (TextView) findViewById(R.id.money_tv);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        guestView.setOnClickListener(this);
        ownerView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, so the header is set again each time the screen comes back into view.
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_smart_park));
        setRightImg(R.mipmap.history_icon);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this,SmartHistoryParkActivity.class);
        startActivity(intent);
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()){
            case R.id.commit_tv:
                // Method 1 needs a confirmation. The dialog reports its confirm click to this
                // activity, where the payment_commit_tv case submits.
                if(paymentMethod==1){
                    SmartPaymentDialog dialog = new SmartPaymentDialog(this,R.style.dialog);
                    dialog.setConfirmClickListener(this);
                    dialog.show();
                }else{
                    commitData();
                }
                break;
            case R.id.start_date_tv:
                showDatePickerDialog(0);
                break;
            case R.id.end_date_tv:
                showDatePickerDialog(1);
                break;
            case R.id.guest_tv:
                choosePaymentMethod(0);
                break;
            case R.id.owner_tv:
                choosePaymentMethod(1);
                break;

            case R.id.payment_commit_tv:
                commitData();
                break;
        }
    }

    private void choosePaymentMethod(int paymentMethod){
        this.paymentMethod = paymentMethod;
        // Exactly one of the two views shows the checked icon, and it matches the stored method.
        guestView.setCompoundDrawablesWithIntrinsicBounds(paymentMethod==0 ? R.mipmap.choose_checked: R.mipmap.choose_nomarl,0,0,0);
        ownerView.setCompoundDrawablesWithIntrinsicBounds(paymentMethod!=0 ? R.mipmap.choose_checked: R.mipmap.choose_nomarl,0,0,0);
    }

    /**
     * Checks run in order and each failure shows a toast and stops, so only the first failed check
     * is reported.
     */
    private void commitData() {
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast("未登录");
            return;
        }

        String carNum = carNumView.getText().toString();
        if (TextUtils.isEmpty(carNum)) {
            showShortToast("请输入预约车牌");
            return;
        }

        if (!StringUtils.isCarNum(this, carNum)) {
            showShortToast(getString(R.string.tips_valid_car_num));
            return;
        }

        String startDate = startDateView.getText().toString();

        if (TextUtils.isEmpty(startDate)) {
            showShortToast("请选择预约开始时间");
            return;
        }

        String endDate = endDateView.getText().toString();

        if (TextUtils.isEmpty(endDate)) {
            showShortToast("请选择预约结束时间");
            return;
        }

        // An ordering check on the two text values. A false result blocks the submit.
        if(!TimeFormate.checkTime(startDate, endDate)){
            showShortToast("结束时间不能小于开始时间");
            return;
        }
        // paymentMethod is sent as the 0 or 1 chosen on screen.
        NetworkRequest.getInstance().guestSubmit(user.id,user.communityId,carNum,startDate,endDate,paymentMethod,new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // A null body shows nothing.
                if(null != baseObjectType){
                    SmartClockDialog dialog = new SmartClockDialog(SmartParkActivity.this,R.style.dialog);
                    int status = baseObjectType.status;
                    // Only status 0 clears the form. Any status is passed to the dialog, so other
                    // results keep the entries for another try.
                    if(status==0){
                        resetView();
                    }
                    dialog.show(status);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast("预约失败");
            }
        });
    }

    /**
     * type 0 fills the start field and 1 the end field. The dialog is built anew for each pick,
     * so it always fills the field asked for.
     */
    private void showDatePickerDialog(final int type) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is 0-based, hence the +1. For example, month index 0 and day 5
                    // give "-01-05" after the year.
                    String dateStr = year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth);
                    // The time dialog opens only after a date is set. Cancelling either dialog
                    // leaves the field unchanged.
                    showTimePickerDialog(dateStr, type);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final String date, final int type) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
            timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // For example, hour 9 and minute 5 append " 09:05" to the date.
                    String timeStr = date + " " + format.format(hourOfDay) + ":" + format.format(minute);
                    if (type == 0){
                        startDateView.setText(timeStr);
                    } else{
                        endDateView.setText(timeStr);
                    }

                    // Runs after every pick, but does nothing until both fields hold text.
                    setExtraTime();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * 设置额外用时
     */
    private void setExtraTime(){
        String startDate = startDateView.getText().toString();

        if (TextUtils.isEmpty(startDate)) {
            return;
        }

        String endDate = endDateView.getText().toString();

        if (TextUtils.isEmpty(endDate)) {
            return;
        }

        // Warns as soon as the pair is out of order, before any submit, and leaves the old
        // duration and money in place.
        if(!TimeFormate.checkTime(startDate, endDate)){
            showShortToast("结束时间不能小于开始时间");
            return;
        }
        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            long diff = sd.parse(endDate).getTime()-sd.parse(startDate).getTime();
            // Whole minutes, with seconds dropped. For example, a 150-minute gap gives hour 2 and
            // 30 leftover minutes.
            int min = (int) (diff/1000/60);

            int hour = min/60;

            extralTimeView.setText(hour + "小时" + (min - hour*60) + "分钟");
            // Charges price for each whole hour plus one more price if any minutes are left over.
            // For 150 minutes at price 5 this is 5*2+5, shown as "￥15.0".
            moneyView.setText("￥" + (price*hour+(min -hour*60 > 0 ? price : 0)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void resetView(){
        carNumView.setText("");
        startDateView.setText("");
        endDateView.setText("");
        extralTimeView.setText("");
        moneyView.setText("");
        // Also puts the method back to 0 and swaps the icons to match.
        choosePaymentMethod(0);

    }

    private void loadPrice() {
        User user = DRApplication.getInstance().getUser_2();
        if(null !=user){
            // The first argument selects which price the server returns. This screen asks with 5,
            // the payment screen with 4.
            NetworkRequest.getInstance().getPrice(5, user.getCommunityId(), new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    if (stringBaseObjectType != null) {
                        String money = stringBaseObjectType.getObject();
                        if (!TextUtils.isEmpty(money)) {
                            try {
                                price = Float.parseFloat(money);
                                Log.i("tag",price+"");
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
