/*
 * Draws a filled red circle behind centred white text, so a number sits inside a round badge. The
 * constructor sets the colours. onMeasure squares the view. onDraw paints the circle first, so the
 * text TextView draws afterwards lands on top of it.
 */
package com.wellatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A round red badge with a count in it. */
public class CircleView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffff3b30);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
    }

    public void setNotifiText(int count) {
        setText(String.valueOf(count));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squaring to the larger side keeps the whole text inside the circle: a 40x24 measure
        // becomes 40x40.
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
