package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class RopeResultDialog extends Dialog implements View.OnClickListener {

    private SportData data;
    private TextView persist_time,persist_count,persist_step,persist_power;

    public RopeResultDialog(Context context) {
        super(context);
    }

    public RopeResultDialog(Context context,int theme) {
        super(context, theme);
    }

    public RopeResultDialog(Context context,SportData data,int theme)
    {
        super(context, theme);
        this.data = data;
    }


    protected RopeResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rope_result_layout);
        persist_time = (TextView) findViewById(R.id.persist_time);
        persist_count = (TextView) findViewById(R.id.persist_count);
        persist_step = (TextView) findViewById(R.id.persist_step);
        persist_power = (TextView) findViewById(R.id.persist_power);
        findViewById(R.id.ok).setOnClickListener(this);
        update();
    }

    private void update() {
        persist_time.setText("本次持续运动时间 " + data.time);
        persist_count.setText( data.count);
        persist_power.setText( data.calorie);
        persist_step.setText( data.step);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
