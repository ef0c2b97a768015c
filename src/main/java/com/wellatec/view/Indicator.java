package com.wellatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellatec.R;

/**
 * The bar under a row of tabs: the width is split into app:indicatorCount equal parts and the
 * part of the selected tab is filled with app:indicatorColor.
 */
public class Indicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 2;
    private int position;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = 0xff2fa8e1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
            count = Math.max(1, a.getInt(R.styleable.Indicator_indicatorCount, count));
            color = a.getColor(R.styleable.Indicator_indicatorColor, color);
            a.recycle();
        }
        paint.setColor(color);
    }

    /** Moves the bar under the tab at position. */
    public void scroll(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float) getWidth() / count;
        canvas.drawRect(position * width, 0, (position + 1) * width, getHeight(), paint);
    }
}
