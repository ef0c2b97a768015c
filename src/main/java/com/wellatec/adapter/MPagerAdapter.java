/*
 * Pager base that reports no pages and matches no view to any page object, so a subclass must
 * override both to show anything. It also carries a static helper that pager subclasses share for
 * list labels.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.wellatec.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }


    /**
     * Sets the header labels at the start of the list through getLoadingLayoutProxy(true, false)
     * and the footer labels at the end through (false, true), each for the pull, refreshing and
     * release states.
     */
    public static void initRefreshListView(Context context, PullToRefreshListView listView) {
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getString(R.string.xlistview_header_hint_normal));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getString(R.string.release_loading));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getString(R.string.xlistview_header_hint_ready));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.release_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.release_down_loading));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.xlistview_header_down_hint_ready));
    }

}
