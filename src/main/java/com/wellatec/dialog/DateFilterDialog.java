/*
 * Lets the user pick a start and an end date for a filter and hands both back through
 * OnDateCallback. Tapping either text view opens a platform date picker. Its listener formats the
 * pick as year-MM-dd, checks it against the other bound when that bound is set, and writes it both
 * to a field and to the text view. The OK button reads the two text views rather than the fields,
 * validates them, and only then calls the callback and dismisses.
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

public class DateFilterDialog extends Dialog implements View.OnClickListener {
    private TextView starView;
    private TextView endView;

    /**
     * "0" marks a bound that has not been picked yet, and the date listener skips the cross-check
     * while the other bound still holds it. Both fields change only inside the pickers' listeners.
     */
    private String startTime = "0";
    private String endTime = "0";
    /**
     * Pads month, day, hour and minute to two digits, so 3 becomes "03" and 12 stays "12".
     */
    private DecimalFormat format = new DecimalFormat("00");
    private OnDateCallback callback;
    /**
     * Rebuilt on every tap of a date view, so each picker opens on the current day rather than on
     * the last pick.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Built lazily and cleared after each time pick, so the next call gets a listener bound to its
     * own date and type.
     */
    private TimePickerDialog timePickerDialog;

    public DateFilterDialog(Context context) {
        super(context, R.style.dialog);
    }

    public DateFilterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_filter_layout);
        // The views only exist after setContentView, so every lookup and listener is wired here,
        // on the first show.
        starView = (TextView) findViewById(R.id.date_start_time_tv);
        endView = (TextView) findViewById(R.id.date_end_time_tv);
        findViewById(R.id.ok).setOnClickListener(this);
        starView.setOnClickListener(this);
        endView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in this order: empty start, empty end, then TimeFormate.checkTime(start,
            // end). Each failure shows a toast and breaks, which leaves the dialog open with its
            // texts intact.
            case R.id.ok:
                String stime = starView.getText().toString();
                String etime = endView.getText().toString();
                if (TextUtils.isEmpty(stime)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_start_time), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(etime)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_end_time), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!TimeFormate.checkTime(stime, etime)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.tips_valid_time), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The callback is optional, and without one OK still dismisses.
                if (callback != null) {
                    callback.callBack(stime, etime);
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
     * The callback is stored after show(), which works because it is only read when OK is tapped.
     */
    public void show(Context context, OnDateCallback callback) {
        show();
        this.callback = callback;
    }

    /**
     * 显示日期选择框
     */
    private void showDatePickerDialog(final int type) {
        // A type of 0 edits the start bound and any other value edits the end bound. The picker
        // opens on today's year, month and day.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1, so monthOfYear 2 and dayOfMonth
                // 5 give "-03-05" after the year.
                String result = year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth);
                if (type == 0) {
                    // With no end picked yet, any start is accepted. Otherwise the new start must
                    // pass checkTime against the stored end, or a toast is shown and the old start
                    // stays.
                    if (TextUtils.equals("0", endTime)) {
                        startTime = result;
                        starView.setText(result);
                    } else {
                        if (TimeFormate.checkTime(result, endTime)) {
                            startTime = result;
                            starView.setText(result);
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.tips_valid_time), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Mirrors the start branch, except that the new end is passed as the second
                    // argument, after the stored start.
                    if (TextUtils.equals("0", startTime)) {
                        endTime = result;
                        endView.setText(result);
                    } else {
                        if (TimeFormate.checkTime(startTime, result)) {
                            endTime = result;
                            endView.setText(result);
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.tips_valid_time), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final String date, final int type) {
        // 时间选择器
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        // The listener captures date and type from the call that created the dialog, which is why
        // the field is cleared in onTimeSet.
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Appends padded hours and minutes to the date, so hour 9 and minute 5 give "
                    // 09:05".
                    String result = date + " " + format.format(hourOfDay) + ":" + format.format(minute);
                    if (type == 0) {
                        startTime = result;
                        starView.setText(result);
                    } else {
                        endTime = result;
                        endView.setText(result);
                    }
                    // Dropping both references makes the next date tap and the next time pick
                    // build fresh dialogs.
                    if (datePickerDialog != null) {
                        datePickerDialog = null;
                    }
                    if (timePickerDialog != null) {
                        timePickerDialog = null;
                    }
                }
            }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false);
        }
        timePickerDialog.show();
    }

    /**
     * Receives the start and end texts exactly as the two views show them, and only after they
     * pass the OK checks.
     */
    public interface OnDateCallback {
        /**
         * 确定
         *
         * @param start 开始时间
         * @param end   结束时间
         */
        void callBack(String start, String end);
    }

}
