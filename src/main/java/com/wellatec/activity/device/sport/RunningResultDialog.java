/*
 * Shows a one-screen summary of a finished run from a SportData snapshot and closes when the ok
 * button is pressed. onCreate binds the views from running_result_layout and then calls update,
 * which copies the time, distance, calorie, pulse and slope strings into them.
 */
package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class RunningResultDialog extends Dialog implements View.OnClickListener{

    private TextView persist_time;
    private TextView slope;
    private TextView distance;
    private TextView pulse;
    private TextView persist_power;


    /**
     * update reads this during onCreate, so only the constructor that takes SportData gives the
     * dialog values to show; the other constructors leave it null.
     */
    private SportData data;



    public RunningResultDialog(Context context) {
        super(context);
    }

    public RunningResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RunningResultDialog(Context context,SportData data,int themeResId) {
        super(context, themeResId);
        this.data = data;
    }

    protected RunningResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_result_layout);

        persist_time = (TextView) findViewById(R.id.persist_time);
        slope = (TextView) findViewById(R.id.slope);
        distance = (TextView) findViewById(R.id.distance);
        pulse = (TextView) findViewById(R.id.pulse);
        persist_power = (TextView) findViewById(R.id.persist_power);
        findViewById(R.id.ok).setOnClickListener(this);
        update();
    }

    private void update(){
        // Only the duration gets a text prefix; the other values are shown as the raw strings held
        // in data.
        persist_time.setText("本次持续运动时间 "+data.time);
        distance.setText(data.distance);
        persist_power.setText(data.calorie);
        pulse.setText(data.pulse);
        slope.setText(data.slope);
    }


    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
