/*
 * Supplies the two pages of the order pager, each a pull-to-refresh list: position 0 uses
 * MyApllyBlessListAdapter and any other position uses MyApllyFountainListAdapter. instantiateItem
 * inflates and wires a page the first time and caches it by position. Later calls reattach the
 * same view, together with its list and loaded data. destroyItem only detaches the view and leaves
 * the cache intact.
 */
package com.wellatec.activity.device.technology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.MPagerAdapter;
import com.wellatec.adapter.technology.MyApllyBlessListAdapter;
import com.wellatec.adapter.technology.MyApllyFountainListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class TechFilterViewPagerAdapter extends MPagerAdapter {
    private Map<Integer, View> views;
    private Map<Integer, PullToRefreshListView> listViews;
    public Context mContext;

    public TechFilterViewPagerAdapter(Context context) {
        mContext = context;
        views = new HashMap<Integer, View>();
        listViews = new HashMap<>();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        View view;
        // A cached page skips inflation, so initItem and initRefreshListView run once per
        // position.
        if (views.containsKey(new Integer(position))) {
            view = views.get(new Integer(position));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.base_listview_layout_two, container, false);
            PullToRefreshListView plv = (PullToRefreshListView) view.findViewById(R.id.base_listview);
            TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
            plv.setEmptyView(emptyView);
            BaseListViewAdapter adapter;
            if (position == 0) {
                adapter = new MyApllyBlessListAdapter(context);
            } else {
                adapter = new MyApllyFountainListAdapter(context);
            }
            views.put(new Integer(position), view);
            listViews.put(new Integer(position),plv);
            initItem(position, plv, adapter);
            initRefreshListView(context, plv);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private void initItem(int position, final PullToRefreshListView plv, final BaseListViewAdapter adapter) {
        // BOTH allows pulling from either end: pull-down calls refreshUp and pull-up calls
        // refreshDown.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(plv);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshDown(plv);
            }
        });
        plv.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the views map, and the next instantiateItem for the same position adds
        // it back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at 2 pages; MyOrderActivityTwo maps these positions to its tab enum by ordinal.
        return 2;
    }
}
