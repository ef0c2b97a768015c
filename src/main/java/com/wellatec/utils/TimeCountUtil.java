/*
 * Turns a button into a countdown. While the timer ticks, the button is not clickable and shows
 * the remaining seconds with the first two characters in red. When the timer finishes, the retry
 * text is restored and the button becomes clickable again. The caller sets the duration and
 * interval and must call start().
 */
package com.wellatec.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer {

    private Button btn;
    private Activity mActivity;

    public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = mActivity;
        this.btn = btn;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates the remaining time, so 59500 ms shows as "59秒".
        btn.setText(millisUntilFinished / 1000 + "秒");
        Spannable span = new SpannableString(btn.getText().toString());
        // Characters 0 to 2 cover both digits of a two-digit count. For a single digit, as in
        // "9秒", they cover the digit and the unit, so the text is always at least two characters
        // long.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btn.setText("重新获取验证码");
        btn.setClickable(true);
    }
}
