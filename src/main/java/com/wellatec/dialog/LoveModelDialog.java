/*
 * Offers three choices standing for the values 60, 600 and 3600, marks the selected one with a
 * checked icon, and reports its value through OnConfirmModelListener on commit. The selection is
 * kept as an index from 0 to 2 in model. init and setMode translate a value into that index, the
 * three rows change it, and commit translates it back.
 */
package com.wellatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;

public class LoveModelDialog extends Dialog implements View.OnClickListener {

    private OnConfirmModelListener onClickListener;
    private TextView modelOne;
    private TextView modelTwo;
    private TextView modelThree;
    /**
     * Index of the selected row. init and toggle only ever store 0, 1 or 2 here.
     */
    private int model = 0;

    public LoveModelDialog(Context context) {
        super(context);
    }

    public LoveModelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void init(int value) {
        // Any value other than 3600 or 600 maps to index 0, so 60, 0 and 120 all preselect the
        // first row.
        if (value == 3600) {
            model = 2;
        } else if (value == 600) {
            model = 1;
        } else {
            model = 0;
        }
    }

    /**
     * Calls toggle, which touches the row views, so it needs the dialog to have been created by a
     * first show. Before that, use init.
     */
    public void setMode(int value) {
        init(value);
        toggle(model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_model_dialog_layout);
        findViewById(R.id.love_dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.love_dialog_commit_tv).setOnClickListener(this);
        modelOne = (TextView) findViewById(R.id.love_model_dialog_one);
        modelTwo = (TextView) findViewById(R.id.love_model_dialog_two);
        modelThree = (TextView) findViewById(R.id.love_model_dialog_three);
        modelOne.setOnClickListener(this);
        modelTwo.setOnClickListener(this);
        modelThree.setOnClickListener(this);
        // Applies a selection made by init before the first show.
        toggle(model);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.love_dialog_cancel_tv:
                dismiss();
                break;
            case R.id.love_dialog_commit_tv:
                // Because model is always 0, 1 or 2, value ends up as 60, 600 or 3600 and never
                // keeps the 0 default; for example, index 1 sends 600. The listener runs before
                // dismiss().
                int value = 0;
                if (model == 0) {
                    value = 60;
                } else if (model == 1) {
                    value = 600;
                } else if (model == 2) {
                    value = 3600;
                }
                if (onClickListener != null) {
                    onClickListener.confirm(value);
                }
                dismiss();
                break;
            // Tapping a row only moves the selection, and nothing is reported until commit.
            case R.id.love_model_dialog_one:
                toggle(0);
                break;
            case R.id.love_model_dialog_two:
                toggle(1);
                break;
            case R.id.love_model_dialog_three:
                toggle(2);
                break;
        }
    }

    public void setOnConfirmModelListener(OnConfirmModelListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void toggle(int model) {
        this.model = model;
        // Every row is reset to the unchecked icon first, so only the chosen row stays checked.
        // The icon sits in the right-hand slot of each text view.
        modelOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_nomarl, 0);
        modelTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_nomarl, 0);
        modelThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_nomarl, 0);
        if (model == 0) {
            modelOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_checked, 0);
        } else if (model == 1) {
            modelTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_checked, 0);
        } else if (model == 2) {
            modelThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_checked, 0);
        }
    }

    public interface OnConfirmModelListener {
        void confirm(int model);
    }
}
