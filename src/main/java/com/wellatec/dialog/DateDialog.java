/*
 * Lets the user pick a start and an end time and hands both to a callback on confirm. Tapping
 * either field opens a date picker, then a time picker, and writes the result into that field as
 * year-month-day hour:minute. The ok button reads the two field texts, rejects empty or invalid
 * ranges with a toast, and calls the callback before closing.
 */
package com.wellatec.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.utils.TimeFormate;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 *时间选择dialog
 */
public class DateDialog extends Dialog implements View.OnClickListener {
    public DateDialog(Context context) {
        super(context,R.style.dialog);
    }
    public DateDialog(Context context, int theme) {
        super(context, theme);
    }

    private TextView starView;
    private TextView endView;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Hold the last picked values; the ok handler reads the text views instead.
     */
    private String startTime = "0";
    private String endTime = "0";
    /**
     * Pads to two digits, so 9 becomes "09" and 0 becomes "00".
     */
    private DecimalFormat format = new DecimalFormat("00");

    private OnDateCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_layout);
        starView = (TextView)findViewById(R.id.date_start_time_tv);
        endView = (TextView)findViewById(R.id.date_end_time_tv);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        starView.setOnClickListener(this);
        endView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                    dismiss();
                break;
            case R.id.ok:
                // These locals shadow the fields; validation and the callback use the text shown
                // in the two views.
                String startTime = starView.getText().toString();
                String endTime = endView.getText().toString();
                if(TextUtils.isEmpty(startTime)){
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_start_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(endTime)){
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_end_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order check is left to TimeFormate.checkTime; a false result keeps the
                // dialog open so the user can correct it.
                if(!TimeFormate.checkTime(startTime,endTime)){
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_valid_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(callback != null){
                    callback.callBack(startTime, endTime);
                }
                dismiss();
                break;
            case R.id.date_start_time_tv:
                showDatePickerDialog(0);
                break;
            case R.id.date_end_time_tv:
                showDatePickerDialog(1);
                break;
        }
    }

    /**
     * The callback is stored after show(), which still comes before any tap can read it.
     */
    public void show(Context context,OnDateCallback callback){
        show();
        this.callback = callback;
    }


    /**
     * type 0 fills the start field and any other value fills the end field. The picker opens on
     * today's date.
     */
    private void showDatePickerDialog(final int type){
        // A new picker each time, so the listener always uses the current type
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, hence the +1: month index 0 and day 5 give "01-05"
                // after the year.
                String date = year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth);
                showTimePickerDialog(date,type);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final String date,final int type){
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A new picker each time, so the listener always uses the current date and type
        timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay runs from 0 to 23 even though the picker is in 12-hour mode, so 3 pm
                // is written as "15:00".
                String time = date + " " + format.format(hourOfDay) + ":" + format.format(minute);
                if(type == 0){
                    startTime = time;
                    starView.setText(time);
                }else{
                    endTime = time;
                    endView.setText(time);
                }
                // Both references are dropped once a time is chosen; a new pair of pickers is
                // built on the next tap.
                if (datePickerDialog != null) datePickerDialog = null;
                if (timePickerDialog != null) timePickerDialog = null;
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                false);
        timePickerDialog.show();
    }

    public interface OnDateCallback{
        void callBack(String startTime,String endTime);
    }


}
