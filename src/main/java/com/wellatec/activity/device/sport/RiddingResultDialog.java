/*
 * Shows the result of a finished ride from a SportData value: duration, distance, calories and
 * pulse. A single OK button closes the dialog. The views are looked up in onCreate and filled
 * right after by update.
 */
package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class RiddingResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by the constructor that takes SportData; update reads it, so the other constructors
     * leave nothing to show.
     */
    private SportData data;

    private TextView persist_time,distance,pulse,persist_power;

    public RiddingResultDialog(Context context) {
        super(context);
    }

    public RiddingResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RiddingResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RiddingResultDialog(Context context, SportData data, int themeResId) {
        super(context, themeResId);
        this.data =data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ridding_result_layout);

        persist_time = (TextView) findViewById(R.id.persist_time);
        distance = (TextView) findViewById(R.id.distance);
        pulse = (TextView) findViewById(R.id.pulse);
        persist_power = (TextView) findViewById(R.id.persist_power);
        findViewById(R.id.ok).setOnClickListener(this);

        update();
    }

    private void update() {
        // Only the duration gets a fixed prefix; the other fields are shown as given.
        persist_time.setText("本次持续运动时间 "+data.time);
        distance.setText(data.distance);
        persist_power.setText(data.calorie);
        pulse.setText(data.pulse);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
