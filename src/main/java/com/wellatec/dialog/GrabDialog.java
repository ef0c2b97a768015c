package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

/**
 * Tells the user that the blessing or fountain booking went through and is waiting for its turn
 * (love_dialog_layout without the text field); either button closes it.
 */
public class GrabDialog extends Dialog implements View.OnClickListener {

    public GrabDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_et).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.love_dialog_title_tv)).setText(R.string.title_grab);
        ((TextView) findViewById(R.id.love_dialog_subtitle_tv)).setText(R.string.tips_grab);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
