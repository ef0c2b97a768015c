/*
 * Measures as an ImageView would, then replaces the height with the measured width so the view is
 * always square: a 120x80 result becomes 120x120.
 */
package com.wellatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A square ImageView: its height follows its width (grid thumbnails). */
public class MImageView extends ImageView {

    public MImageView(Context context) {
        super(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
