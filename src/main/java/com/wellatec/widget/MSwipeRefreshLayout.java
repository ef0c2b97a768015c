/*
 * Adds a pull-up load trigger to the pull-down refresh layout. dispatchTouchEvent records where a
 * touch starts. When the finger lifts more than the touch slop above that point, it calls tryLoad,
 * which checks the listener, the loading and refreshing flags, the mode and the content's scroll
 * position before calling onLoad. The loading flag is set there and only setLoading clears it, so
 * the owner must call setLoading(false) when a load ends or no further load fires.
 */
package com.wellatec.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that also loads more: pulling up when its content can't scroll further
 * down calls OnLoadListener.onLoad (with setLoadNoFull(false), only when the content fills the
 * screen, that is when it can scroll up).
 */
public class MSwipeRefreshLayout extends SwipeRefreshLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnLoadListener onLoadListener;
	private boolean loadNoFull;
	private boolean loading;
	private float downY;

	public MSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public MSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		// Only the pull-down gesture depends on isEnabled. PULL_FROM_END leaves the layout
		// disabled, but tryLoad still runs because it checks the mode itself.
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	private View getTarget() {
		// The last child is taken as the scrolling content.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A positive difference means the finger moved up. Down at y=500 and up at y=400
				// gives 100, which triggers whenever the slop is smaller than that.
				if (downY - ev.getY() > touchSlop) {
					tryLoad();
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void tryLoad() {
		View target = getTarget();
		if (onLoadListener == null || loading || isRefreshing() || target == null
				|| !(mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
			return;
		}
		boolean atEnd = !target.canScrollVertically(1);
		boolean full = target.canScrollVertically(-1);
		// atEnd means the content cannot scroll further down. full means it can scroll up, which
		// is the test for content taller than the view unless loadNoFull allows short content too.
		if (atEnd && (full || loadNoFull)) {
			loading = true;
			onLoadListener.onLoad();
		}
	}
}
