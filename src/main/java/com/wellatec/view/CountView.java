/*
 * Lays out three text boxes in a row (minus, the number, plus) and keeps the number in a field
 * that matches the middle box's text. A tap on plus or minus goes through onClick to setNumber,
 * which updates the display and then tells the OnChangeListener. setNumView updates only the
 * display, for code that sets the value from outside.
 */
package com.wellatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A "-  n  +" box for a quantity; it starts at 1 and never goes below 1. */
public class CountView extends LinearLayout implements View.OnClickListener {

    public interface OnChangeListener {
        void change(int number);
    }

    private final TextView minusView;
    private final TextView numView;
    private final TextView plusView;
    private int number = 1;
    private OnChangeListener onChangeListener;

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = addBox("-");
        numView = addBox(String.valueOf(number));
        plusView = addBox("+");
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
    }

    private TextView addBox(String text) {
        TextView tv = new TextView(getContext());
        // Padding is 8 dp at the sides and half that above and below, so at density 2 that is 16
        // px and 8 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding / 2, padding, padding / 2);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        addView(tv);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Plus always adds one. Minus acts only above 1, so at 1 a tap on minus changes nothing
        // and the listener is not called.
        if (v == plusView) {
            setNumber(number + 1);
        } else if (v == minusView && number > 1) {
            setNumber(number - 1);
        }
    }

    private void setNumber(int number) {
        setNumView(number);
        if (onChangeListener != null) {
            onChangeListener.change(number);
        }
    }

    /** Shows number without telling the listener. */
    public void setNumView(int number) {
        // Unlike onClick, this accepts any value, including numbers below 1.
        this.number = number;
        numView.setText(String.valueOf(number));
    }

    public int getNumber() {
        return number;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
