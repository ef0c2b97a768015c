/*
 * Draws one dot per adapter page of a bound ViewPager, centred both ways, with the current page's
 * dot filled white and the rest translucent white. It registers itself as the pager's page change
 * listener, so a selection change repaints it, and it forwards each page event to an optional
 * listener. setViewPager must be called before setCurrentItem, which throws when no pager is
 * bound. The dot count is read from the adapter on every draw.
 */
package com.wellatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page of the pager, the current one filled. */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius is 3 dp in pixels, e.g. 9 px at density 3.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xffffffff);
        pagePaint.setColor(0x88ffffff);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so this view is never registered on it twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so its page changes no longer move these dots.
            viewPager.removeOnPageChangeListener(this);
        }
        // The dot count comes from the adapter, so a pager without one is rejected.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Set here as well as in onPageSelected so the filled dot is right even when the pager
        // sends no selection event, e.g. when item is already the current page.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is read on each draw, so a redraw is all that a data change needs.
        invalidate();
    }

    private int getCount() {
        // Gives 0 before a pager or adapter exists, which makes onDraw draw nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, and left is the first centre, placed so the row is
        // centred; e.g. width 300, radius 9 and 4 dots give step 27 and left (300 - 81) / 2 =
        // 109.5.
        float step = radius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets don't move the dots; they are only passed on.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the filled dot to the selected page before passing the event on.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
