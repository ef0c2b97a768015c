/*
 * Supplies the three pages of the rank screen. Each page is a pull-to-refresh list with its own
 * RankAdapter, built from the page position as the time filter and the shared sport type. Pages
 * are inflated once and kept in a map by position. destroyItem only detaches a view from the
 * pager, so coming back to a page re-adds the same view with its adapter and loaded data intact.
 */
package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.MPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class RankFilterViewPagerAdapter extends MPagerAdapter {

    public Context mContext;
    /**
     * Cache of page views by position; entries are never removed.
     */
    private Map<Integer, View> views;

    private int type;

    public RankFilterViewPagerAdapter(Context mContext,int type) {
        this.mContext = mContext;
        this.type = type;
        views = new HashMap<Integer, View>();
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Uses the container's context, which shadows the field here.
        Context mContext = container.getContext();
        View view;

        if (views.containsKey(new Integer(position))) {
            view = views.get(new Integer(position));
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.base_listview_layout_one, container, false);
            PullToRefreshListView plv = (PullToRefreshListView) view.findViewById(R.id.base_listview);
            TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
            plv.setEmptyView(emptyView);
            // Building the adapter already starts its first load, before the adapter is attached
            // to the list in initItem.
            RankAdapter adapter = new RankAdapter(mContext,position, type);
            views.put(new Integer(position), view);
            initItem(plv, adapter);
            initRefreshListView(mContext, plv);
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private void initItem(final PullToRefreshListView plv, final RankAdapter adapter) {

        // BOTH allows pulling from the top and from the bottom: a pull-down calls refreshUp and a
        // pull-up calls refreshDown, each with this list view.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshUp(plv);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshDown(plv);
            }
        });
        plv.setAdapter(adapter);
    }
}
