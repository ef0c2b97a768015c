/*
 * Adds a header and a footer to a ListView and resizes both through padding as the finger drags.
 * onTouchEvent turns each move into a height change: for the header when the top row shows, or for
 * the footer when the last row shows. On release, a header or footer pulled past pullDistance
 * starts a refresh or a load; otherwise the pull collapses. The refreshing and loading flags keep
 * the two actions apart until stopRefresh or stopLoadMore, and onScroll supplies the item count
 * the footer check needs.
 */
package com.wellatec.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;

/**
 * A ListView that refreshes when pulled down past its header and loads the next page when pulled
 * up past its footer (or when the footer is tapped). The owner ends either state with stopRefresh
 * / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so the header or footer grows more slowly than the drag:
     * a 90 px drag adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final LinearLayout headerView;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerView;
    /**
     * Release threshold for both header and footer, 60 dp: at density 2 that is 120 px.
     */
    private final int pullDistance;

    private IXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;
    private float lastY = -1;
    private int headerHeight;
    private int footerHeight;
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        pullDistance = (int) (60 * density);
        // The list listens to its own scroll only to keep totalItemCount current for the footer
        // check in onTouchEvent.
        super.setOnScrollListener(this);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        headerTime = new TextView(context);
        headerTime.setVisibility(GONE);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        setHeaderHeight(0);
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(R.string.release_load);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes last, and only once
        if (!footerAdded) {
            // The footer is added here rather than in the constructor, so it is registered just
            // before the first adapter is set.
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
        setFooterPadding(0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText(R.string.xlistview_header_hint_normal);
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setText(R.string.release_load);
        }
        setFooterPadding(0);
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        // The height is split into equal top and bottom padding, and odd heights lose one pixel:
        // 61 gives 30 and 30.
        headerView.setPadding(0, headerHeight / 2, 0, headerHeight / 2);
        headerHint.setVisibility(headerHeight > 0 ? VISIBLE : GONE);
        if (headerHeight == 0) {
            headerTime.setVisibility(GONE);
        }
    }

    private void setFooterPadding(int height) {
        footerHeight = Math.max(0, height);
        int base = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, base, 0, base + footerHeight);
    }

    private void startRefresh() {
        // A refresh cannot start while a load runs, and startLoadMore checks the reverse, so at
        // most one is active at a time.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        headerHint.setText(R.string.release_loading);
        setHeaderHeight(pullDistance);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!enablePullLoad || loading || refreshing) {
            return;
        }
        loading = true;
        footerView.setText(R.string.release_down_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is -1 after a release, so a gesture whose DOWN was not seen here starts with a
        // delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header moves only while the first row shows, and only if it is already open
                // or the finger moves down, so an upward drag can shrink it back.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // Example: with the header at 100 and the finger 36 px lower, the new height
                    // is 100 + 20 = 120. A negative result is clamped to 0.
                    setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
                    headerHint.setText(headerHeight > pullDistance
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                } else if (enablePullLoad && !loading && getLastVisiblePosition() == totalItemCount - 1
                        && (footerHeight > 0 || deltaY < 0)) {
                    // deltaY is negative when the finger moves up, so subtracting it grows the
                    // footer. Positions include header and footer, so the check above needs the
                    // footer row itself in view.
                    setFooterPadding(footerHeight - (int) (deltaY / OFFSET_RADIO));
                    footerView.setText(footerHeight > pullDistance
                            ? R.string.xlistview_header_down_hint_ready : R.string.release_load);
                }
                break;
            // Any action other than DOWN and MOVE, including UP and CANCEL, ends the drag.
            default:
                lastY = -1;
                // A header pulled past pullDistance starts a refresh. Otherwise it collapses,
                // unless a running refresh is holding it open.
                if (enablePullRefresh && !refreshing && headerHeight > pullDistance) {
                    startRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                if (enablePullLoad && !loading && footerHeight > pullDistance) {
                    startLoadMore();
                }
                // The footer collapses on every release, even when a load has just started; its
                // text shows the loading state instead.
                setFooterPadding(0);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
