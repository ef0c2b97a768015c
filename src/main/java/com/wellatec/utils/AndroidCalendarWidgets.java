package com.wellatec.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Date and time pickers that answer with text (yyyy-MM-dd, HH:mm), and date format helpers. */
public class AndroidCalendarWidgets {

    public interface OnDateCallback {
        void onDateSet(DatePicker view, String date);
    }

    public interface OnTimeCallback {
        void onTimeSet(TimePicker view, String time);
    }

    /** init is yyyy-MM-dd; an empty or unreadable one starts on today. */
    public static void showDatePicker(Context context, String init, final OnDateCallback callback) {
        Calendar c = TextUtils.isEmpty(init) ? Calendar.getInstance() : getCalendarByFormat("yyyy-MM-dd", init);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                callback.onDateSet(view, getFormat("yyyy-MM-dd", picked));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** init is HH:mm; an empty or unreadable one starts on the current time. */
    public static void showTimePicker(Context context, String init, final OnTimeCallback callback) {
        Calendar c = TextUtils.isEmpty(init) ? Calendar.getInstance() : getCalendarByFormat("HH:mm", init);
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                callback.onTimeSet(view, String.format("%02d:%02d", hour, minute));
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
    }

    public static String getFormat(String pattern, Calendar calendar) {
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /** The calendar at text read with pattern; now when the text doesn't read. */
    public static Calendar getCalendarByFormat(String pattern, String text) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern).parse(text));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
