/*
 * Pays a car's fee over a range of whole days. The car arrives as the "car" intent extra. onCreate
 * asks the server for that car's start date and for a per-day price. The user picks only the end
 * date, and the picker callback checks it against the start before filling in the day count and
 * total. Commit requires an end date and then shows a payment dialog, whose confirm click reaches
 * carFeeSubmit. Status 0 returns RESULT_OK and closes the screen.
 */
package com.wellatec.activity.device.smartlife;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.SmartPaymentDialog;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;
import com.wellatec.utils.TimeFormate;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartPaymentActivity extends HeaderActivity {
    private TextView startDateView;
    private TextView endDateView;
    private TextView dateView;
    private TextView priceView;
    private float price;
    /**
     * getStartDate and carFeeSubmit both read car.carId from it.
     */
    private Car car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_payment);
        // Read before getStartDate, which needs car.
        car = (Car) getIntent().getSerializableExtra("car");
        initView();
        getStartDate();
        loadPrice();
    }

    private void initView(){
        startDateView = (TextView) findViewById(R.id.start_date_tv);
        endDateView = (TextView) findViewById(R.id.end_date_tv);
        dateView = (TextView) findViewById(R.id.date_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        findViewById(R.id.commit_tv).setOnClickListener(this);
        // Only the end date is clickable. The start date is filled solely from the server.
        endDateView.setOnClickListener(this);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_smart_payment));
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()){
            case R.id.payment_commit_tv:
                //支付
                carFeeSubmit();
                break;
            case R.id.commit_tv:
                String endDate = endDateView.getText().toString();
                // return leaves performClick, so the payment dialog is not shown.
                if(TextUtils.isEmpty(endDate)){
                    showShortToast(getString(R.string.tips_end_time_str));
                    return;
                }
                SmartPaymentDialog dialog = new SmartPaymentDialog(this,R.style.dialog);
                dialog.setConfirmClickListener(this);
                dialog.show();
                break;
            case R.id.end_date_tv:


                // The picker is seeded with the start-date text. Its result is parsed as
                // "yyyy-MM-dd", so it must arrive in that form.
                AndroidCalendarWidgets.showDatePicker(this, startDateView.getText().toString(), new AndroidCalendarWidgets.OnDateCallback() {
                    @Override
                    public void onDateSet(DatePicker view, String date) {
                        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
                        String start = startDateView.getText().toString();
                        try {
                            // Text in either field that does not parse jumps to the catch below,
                            // and no field changes.
                            long diff = sd.parse(date).getTime()-sd.parse(start).getTime();
                            // Ends before the start are rejected here. Dates that pass are set,
                            // then cleared again if the dateDiff check below fails.
                            if(diff<0){
                                showShortToast(getString(R.string.tips_end_time_str));
                                return;
                            }
                            endDateView.setText(date);
                            if(TextUtils.isEmpty(start)){
                                return;
                            }
                            // Only a positive result fills in the days and price. Otherwise a tip
                            // is shown and the end date, days and price are cleared.
                            int d = TimeFormate.dateDiff(3, start, date);
                            if(d >0){
                                comfimDate(start,date);
                            }else{
                                endDateView.setText("");
                                dateView.setText("");
                                priceView.setText("");
                                showShortToast(getString(R.string.tips_invalid_end_time_str));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });

                break;
        }
    }

    /**
     * Fills in the day count and total for a range that has already been checked.
     */
    private void comfimDate(String start,String end){
        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
        try {
            long diff = sd.parse(end).getTime()-sd.parse(start).getTime();
            // Integer division drops any partial day. For example, a gap of 3 days with price 20
            // shows "3 天" and "60.0元".
            int day = (int) (diff/1000/3600/24);
            dateView.setText(day+" 天");
            // Uses price as loaded so far, which is 0 if loadPrice has not succeeded.
            priceView.setText((day *price)+"元");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void carFeeSubmit() {
        User user = DRApplication.getInstance().getUser_2();
        // With no user, the method does nothing and shows no toast.
        if (null != user) {

            String start = startDateView.getText().toString();
            if (TextUtils.isEmpty(start)) {
                showShortToast(getString(R.string.tips_start_time_str));
                return;
            }
            String end = endDateView.getText().toString();
            if (TextUtils.isEmpty(end)) {
                showShortToast(getString(R.string.tips_end_time_str));
                return;
            }

            NetworkRequest.getInstance().carFeeSubmit(user.id, user.communityId,car.carId, start, end, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if(null != baseObjectType){
                        // The server's message is shown whatever the status is.
                        showShortToast(baseObjectType.message);
                        // Only status 0 sets RESULT_OK and closes. Other statuses keep the screen
                        // open.
                        if(baseObjectType.status==0){
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showShortToast(getString(R.string.tips_pay_unsuccessful));
                }
            });
        }
    }


    private void loadPrice() {
        User user = DRApplication.getInstance().getUser_2();
        if(null !=user){
            NetworkRequest.getInstance().getPrice(4, user.getCommunityId(), new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    if (stringBaseObjectType != null) {
                        String money = stringBaseObjectType.getObject();
                        if (!TextUtils.isEmpty(money)) {
                            try {
                                price = Float.parseFloat(money);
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

    /**
     * An empty object shows the server's message instead of a date.
     */
    private void getStartDate(){
        User user = DRApplication.getInstance().getUser_2();
        if(null !=user){
            NetworkRequest.getInstance().getStartDate(user.id, car.carId, new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    if (stringBaseObjectType != null) {
                        String date = stringBaseObjectType.getObject();
                        if (!TextUtils.isEmpty(date)) {
                            startDateView.setText(date);
                        }else{
                            showShortToast(stringBaseObjectType.message);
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
