/*
 * A dialog in the given theme whose content is door_tips_dialog_layout, set up when the dialog is
 * first created.
 */
package com.wellatec.activity.device.door;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.wellatec.R;

/**
 * Shown while the door is being opened.
 */
public class DoorTipsDialog extends Dialog {

    public DoorTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_tips_dialog_layout);
    }
}
